/*
 * Loads a downsampled copy of the chosen image, lets the user draw red strokes on it in a
 * DrawingView, and writes the marked bitmap to a JPEG on Done. onCreate reads the extras, wires
 * the buttons, then decodes the image. DrawingView keeps a mutable copy of the bitmap and two
 * matrices: one fits the image into the view, and its inverse maps touches back into image pixels,
 * so strokes are kept and burnt in at the image's own resolution.
 */
package com.brinovik.group.editimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.Constants;
import com.brinovik.group.general.GroupCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image at extra "imageuri" and lets the user scribble on it. Done saves the result as
 * <external storage>/<foldername>/<filename>.jpeg and returns RESULT_OK with the "filename" used
 * (without extension). Clear starts over from the original image.
 */
public class EditImageActivity extends AppCompatActivity {

    /**
     * Limit in pixels on the decoded image's longer side, reached by halving in loadBitmap.
     */
    private static final int MAX_SIZE = 1600;

    private DrawingView drawingView;
    private Bitmap original;
    private String folderName, fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activity_edit_image);
        Uri imageUri = getIntent().getParcelableExtra("imageuri");
        folderName = getIntent().getStringExtra("foldername");
        fileName = getIntent().getStringExtra("filename");
        // Without a filename extra, the name is the current Unix time in seconds.
        if (fileName == null) fileName = String.valueOf(System.currentTimeMillis() / 1000);

        ((TextView) findViewById(R.id.action_title)).setText("Edit Image");
        ImageView back = (ImageView) findViewById(R.id.action_left_icon);
        back.setImageResource(R.mipmap.ic_keyboard_backspace_white);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView done = (ImageView) findViewById(R.id.action_right_icon);
        done.setImageResource(R.mipmap.ic_done_white);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.edit_image_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setImage copies the original again, so this drops every stroke drawn so far.
                if (original != null) drawingView.setImage(original);
            }
        });

        // The buttons are wired first; on a failed load the activity finishes and returns before
        // drawingView is created.
        original = loadBitmap(imageUri);
        if (original == null) {
            GroupCommon.showToast(this, "Could not open the image");
            finish();
            return;
        }
        drawingView = new DrawingView(this);
        drawingView.setImage(original);
        ((FrameLayout) findViewById(R.id.edit_image_frame)).addView(drawingView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** Decodes the image, scaled down so its longer side is at most MAX_SIZE; null on failure. */
    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) return null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so the sample size can be chosen before
            // any pixels are decoded; the stream is then reopened for the real decode.
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The sample size doubles until the longer side fits: a 4000x3000 image tries 1
            // (4000), then 2 (2000), then 4 (1000), and decodes at about 1000x750.
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIZE) options.inSampleSize *= 2;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            // An unreadable or inaccessible URI is logged and returned as null, which onCreate
            // turns into a toast.
            GroupCommon.putDebugLog("EditImage load failed: " + e.getMessage());
            return null;
        }
    }

    private void save() {
        // Without a foldername extra the folder is .AhaGuru; if the folders can't be made, opening
        // the file throws and save stops with a toast.
        File folder = new File(Constants.EXTERNAL_STORAGE_DIRECTORY + (folderName == null ? ".AhaGuru" : folderName));
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName + ".jpeg"))) {
            // Writes a JPEG at quality 90; the try block closes the stream whether or not
            // compression throws.
            drawingView.getImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            GroupCommon.showToast(this, "Could not save the image");
            return;
        }
        Intent result = new Intent();
        // The caller gets the name without its extension, including the generated one when no name
        // was passed in.
        result.putExtra("filename", fileName);
        setResult(RESULT_OK, result);
        finish();
    }

    /** Shows a bitmap fitted to the view and draws finger strokes onto it. */
    private static class DrawingView extends View {
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        /**
         * Both matrices are rebuilt on every draw, so a touch is mapped using the layout of the
         * most recent frame.
         */
        private final Matrix toView = new Matrix();
        private final Matrix toImage = new Matrix();
        private Bitmap image;
        private Canvas imageCanvas;

        DrawingView(Context context) {
            super(context);
            strokePaint.setColor(Color.RED);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
        }

        void setImage(Bitmap source) {
            // A mutable ARGB_8888 copy is needed to back a Canvas, and it leaves the source
            // untouched for Clear.
            image = source.copy(Bitmap.Config.ARGB_8888, true);
            imageCanvas = new Canvas(image);
            // Stroke width scales with the image: an image whose longer side is 1000 pixels gets
            // 1000/150+2 ≈ 8.7 image pixels.
            strokePaint.setStrokeWidth(Math.max(image.getWidth(), image.getHeight()) / 150f + 2);
            path.reset();
            invalidate();
        }

        Bitmap getImage() {
            return image;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (image == null || getWidth() == 0) return;
            // Fit-inside scaling, centred: a 1000x750 image in a 1080x1500 view scales by
            // min(1.08, 2.0) = 1.08 to 1080x810, then shifts down by (1500-810)/2 = 345.
            float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
            toView.setScale(scale, scale);
            toView.postTranslate((getWidth() - image.getWidth() * scale) / 2, (getHeight() - image.getHeight() * scale) / 2);
            toView.invert(toImage);
            canvas.drawBitmap(image, toView, null);
            canvas.save();
            // The live path is in image coordinates, so it is drawn through toView to line up with
            // the bitmap.
            canvas.concat(toView);
            canvas.drawPath(path, strokePaint);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] p = {event.getX(), event.getY()};
            toImage.mapPoints(p);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(p[0], p[1]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(p[0], p[1]);
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(p[0], p[1]);
                    // On lift the stroke is burnt into the bitmap through imageCanvas and the path
                    // is cleared, so only the stroke in progress is held as a path.
                    imageCanvas.drawPath(path, strokePaint);
                    path.reset();
                    break;
                default:
                    // Other actions are not consumed and leave the path as it is.
                    return false;
            }
            invalidate();
            return true;
        }
    }
}
