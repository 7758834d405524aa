/*
 * Saves bitmaps as image files, loads image files into an ImageView, and renders laid-out views
 * into bitmaps, including two views stacked into one image. The class holds no state, so each
 * method stands alone. Both save methods print errors and then swallow them, so a caller cannot
 * tell whether the file was written.
 */
package com.brinovik.ahaguru.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.brinovik.ahaguru.general.Common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PhotoManager {

    /**
     * Writes bmp to Common.getDirectoryPath()/galleryName at quality 100 and replaces any existing
     * file of that name. Lossless formats such as PNG ignore the quality value.
     */
    public void saveImageToDisk(Bitmap bmp, String galleryName, Bitmap.CompressFormat format){
        File mediaStorage = new File(Common.getDirectoryPath());
        // The result of mkdirs is not checked; if it fails, the FileOutputStream below throws and
        // the catch prints the error.
        if (!mediaStorage.exists()) {
            mediaStorage.mkdirs();
            Log.e("tag", "directory created"+mediaStorage.getPath());
        }

        FileOutputStream out = null;
        try {
            String imageFileName =  mediaStorage.toString()
                    + "/" + galleryName;

            Common.putDebugLog("FILEPATH"+imageFileName);
            out = new FileOutputStream(imageFileName) ;

            BufferedOutputStream bos = new BufferedOutputStream(out);
            bmp.compress(format, 100, bos);

            bos.flush();
            // Closing the buffered stream also closes out. The finally block closes out again to
            // cover an exception thrown before this line, and a second close does nothing.
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try { out.close(); } catch (Exception ignored) { }
            }
        }

    }
    /**
     * url is a local file path. A missing file leaves the view unchanged, while a file that fails
     * to decode sets a null bitmap and clears the view.
     */
    public void loadImageToView(ImageView img, String url) {
        File f = new File(url);
        if (f.exists()) {
            Bitmap imagepath = BitmapFactory.decodeFile(f.getAbsolutePath());
            img.setImageBitmap(imagepath);
        }
    }

    // Renders view2 on top and view1 below it into a single bitmap
    public Bitmap getBitmapFromView(Context context, View view1, View view2) {
        // Width comes from view1 and height is the sum of both. Example: view1 at 300x400 and
        // view2 at 300x100 give 300x500, with view2 filling rows 0-99 and view1 rows 100-499. Both
        // views must be laid out, because a zero width or height makes createBitmap throw.
        Bitmap invertedBmp = Bitmap.createBitmap(view1.getWidth(), view1.getHeight() + view2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas invertedBmpCanvas = new Canvas(invertedBmp);

        Bitmap normalBmp = Bitmap.createBitmap(view1.getWidth(), view1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas normalBmpCanvas = new Canvas(normalBmp);

        Bitmap normalBmp1 = Bitmap.createBitmap(view2.getWidth(), view2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas normalBmp1Canvas = new Canvas(normalBmp1);

        // The background is painted first, or white when the view has none, so transparent areas
        // of the view are not left transparent in the image.
        Drawable bgDrawable = view1.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(normalBmpCanvas);
        else
            normalBmpCanvas.drawColor(Color.WHITE);
        view1.draw(normalBmpCanvas);

        Drawable bgDrawable1 = view1.getBackground();
        if (bgDrawable1 != null)
            bgDrawable1.draw(normalBmp1Canvas);
        else
            normalBmp1Canvas.drawColor(Color.WHITE);
        view2.draw(normalBmp1Canvas);

        Paint mPaint = new Paint();
        invertedBmpCanvas.drawBitmap(normalBmp1, 0, 0, mPaint);
        invertedBmpCanvas.drawBitmap(normalBmp, 0, view2.getHeight(), mPaint);

        return invertedBmp;
    }

    /**
     * Works like the two-view version for a single view: background or white, then the view,
     * copied into a bitmap of the view's size.
     */
    public Bitmap getBitmapFromView(Context context, View view1) {
        Bitmap invertedBmp = Bitmap.createBitmap(view1.getWidth(), view1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas invertedBmpCanvas = new Canvas(invertedBmp);

        Bitmap normalBmp = Bitmap.createBitmap(view1.getWidth(), view1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas normalBmpCanvas = new Canvas(normalBmp);

        Drawable bgDrawable = view1.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(normalBmpCanvas);
        else
            normalBmpCanvas.drawColor(Color.WHITE);
        view1.draw(normalBmpCanvas);

        Paint mPaint = new Paint();
        invertedBmpCanvas.drawBitmap(normalBmp, 0, 0, mPaint);

        return invertedBmp;
    }


    /**
     * Returns a 200x200 bitmap filled entirely with white.
     */
    public Bitmap getEmptyWhiteBitmap(Context context) {
        Bitmap invertedBmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas invertedBmpCanvas = new Canvas(invertedBmp);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        invertedBmpCanvas.drawPaint(paint);
        return invertedBmp;
    }

    /**
     * Works like the other saveImageToDisk, but writes into the given directory path and creates
     * it if absent.
     */
    public void saveImageToDisk(Bitmap bmp, String path,String galleryName, Bitmap.CompressFormat format){
        File mediaStorage = new File(path);
        if (!mediaStorage.exists()) {
            mediaStorage.mkdirs();
            Log.e("tag", "directory created"+mediaStorage.getPath());
        }

        FileOutputStream out = null;
        try {
            String imageFileName =  mediaStorage.toString()
                    + "/" + galleryName;

            Common.putDebugLog("FILEPATH"+imageFileName);
            out = new FileOutputStream(imageFileName) ;

            BufferedOutputStream bos = new BufferedOutputStream(out);
            bmp.compress(format, 100, bos);

            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try { out.close(); } catch (Exception ignored) { }
            }
        }

    }
}
