/*
 * Drives a signed-in session from the home screen to the questions screen and finds the first
 * visible AhaImageView in the question pager. It then checks that clicking the image puts a
 * DetailsFragment with a content URL into the container, and that clicking the fragment's view
 * removes it again. AppDriver does the sign-in, the waiting and the idling between steps.
 */
package com.brinovik.ahaguru.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.customviews.AhaImageView;
import com.brinovik.ahaguru.imageviewer.DetailsFragment;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A question's image, from the server, opens full screen (AhaImageView -> DetailsFragment) and a tap closes it. */
@RunWith(AppTestRunner.class)
public class ImageViewerTest {

    /**
     * Searches depth-first in child order and returns the first view that is an AhaImageView and
     * is shown. It descends only into ViewGroups and returns null when no such view exists in the
     * tree.
     */
    private static AhaImageView firstShown(View view) {
        if (view instanceof AhaImageView && view.isShown()) {
            return (AhaImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AhaImageView found = firstShown(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void questionImageOpensFullScreenAndTapCloses() {
        Activity home = AppDriver.signIn("profile.student", "1357");
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(home);
        // Waits until the offline-since-day-start preference is false, so the questions screen
        // opens in the online state.
        AppDriver.waitFor(() -> !prefs.get_IS_OFFLINE_SINCE_DAY_START());
        ((View) home.findViewById(R.id.questions_status_layout).getParent()).performClick();
        // AppDriver.next returns the activity started by the click; the cast gives access to its
        // fragment manager.
        FragmentActivity questions = (FragmentActivity) AppDriver.next(home);

        View root = questions.getWindow().getDecorView();
        // Measures and lays out the window at a fixed 720 by 1280, so the pager's views have real
        // bounds before the image is searched for and drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        AhaImageView image = firstShown(questions.findViewById(R.id.fragment_pager));
        AppDriver.waitForPicture(image);
        // As on screen: the image is drawn before it can be tapped.
        image.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        image.performClick();
        AppDriver.idle();

        // After the click and an idle, the container must hold a DetailsFragment whose "url"
        // argument lies under the content host's question-image path.
        Fragment details = questions.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(details instanceof DetailsFragment);
        assertTrue(questions.findViewById(R.id.container).isShown());
        assertTrue(details.getArguments().getString("url")
                .startsWith(System.getProperty("ahaguru.content_url") + "/mobileapp_content/aftd/"));
        AppDriver.waitForPicture(details.getView().findViewById(R.id.details_image));
        // Clicking the fragment's root view closes it, so after idling the container holds no
        // fragment.
        details.getView().performClick();
        AppDriver.idle();
        assertEquals(null, questions.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
