/*
 * Launches the app from its launcher, follows the splash screen to the screen it opens next, and
 * checks that this is the sign-in screen with a class list of more than one entry and visible
 * terms and sign-in controls. It prints every text found on that screen, then lays the window out
 * at exactly 720 by 1280, draws it into a bitmap and saves it as a PNG under target.
 */
package com.brinovik.ahaguru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The app starts from its launcher and shows the sign-in screen; prints its texts and writes a picture of it. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @Test
    public void startsFromLauncherOnSignInScreen() throws Exception {
        Activity splash = AppDriver.launch();
        // The class check on whatever AppDriver.next returns is what proves the splash hands over
        // to sign-in and not to another screen.
        Activity first = AppDriver.next(splash);
        assertEquals(SignInActivity.class, first.getClass());

        View root = first.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        AppDriver.texts(root, texts);
        System.out.println("Screen " + first.getClass().getSimpleName() + ":");
        texts.forEach(t -> System.out.println("  " + t));
        Spinner classes = first.findViewById(R.id.spinner);
        System.out.println("  class list: " + classes.getAdapter().getCount() + " entries");
        assertTrue(classes.getAdapter().getCount() > 1);
        assertTrue(first.findViewById(R.id.tv_terms).isShown());
        assertTrue(first.findViewById(R.id.sign_in_button).isShown());

        // The root is measured and laid out at the bitmap's own size before drawing, so draw fills
        // the whole 720 by 1280 picture; unlaid-out views would have no size to draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The stream closes even if compress throws; the target directory must already exist or
        // the FileOutputStream constructor fails.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
    }
}
