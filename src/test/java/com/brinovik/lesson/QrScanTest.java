/*
 * Drives home's QR scan flow under Robolectric. A tap on the scan button starts the scanner for a
 * result, and the scanned helper answers it with a code. Home then opens the slides in QR mode, or
 * shows a toast for an unknown code or a lost network. The slides' own result is handed back to
 * home, which starts the scanner again.
 */
package com.brinovik.lesson;

import static com.brinovik.lesson.LessonUi.*;
import static com.brinovik.lesson.SlidesTest.radios;
import static com.brinovik.lesson.SlidesTest.result;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.lesson.home.SlideActivity;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Home's scan entry: the camera can't run here, so the test returns the scanner's result (the code) to home. */
@RunWith(AppTestRunner.class)
public class QrScanTest {

    /** The scanner home has just started, answered with the code. */
    private static void scanned(Activity home, String code) {
        // Takes the pending start off the queue, so each call uses up one scanner launch and fails
        // if home has not started one.
        Intent scanner = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(home).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
    }

    @Test
    public void scannedCodeOpensItsSlidesAndRescans() {
        Activity home = AppDriver.signIn();
        // Empties the queue of activities started during sign-in, so the next entry taken is the
        // scanner that the click below starts.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
        }
        home.findViewById(R.id.home_scan_button).performClick();
        scanned(home, "AG-QR-1");
        // Home does not open the slides at once on receiving the code, so the test polls until a
        // start is queued.
        AppDriver.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SlideActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("mode_qr", false));

        Activity slides = AppDriver.start(opened);
        assertNotNull(find(page(slides, 0), "Sound needs a medium to travel."));
        View question = page(slides, 1);
        radios(question).get(0).performClick();
        question.findViewById(R.id.submit_button).performClick();
        assertEquals("Correct!", result(question));

        // The rescan button hands "restart_scanner" back, and home scans again: an unknown code, then offline.
        slides.findViewById(R.id.report_button).performClick();
        assertTrue(slides.isFinishing());
        // Robolectric does not route a finished activity's result to its caller, so the slides'
        // result code and intent are delivered to home by hand.
        shadowOf(home).receiveResult(opened, shadowOf(slides).getResultCode(), shadowOf(slides).getResultIntent());
        scanned(home, "AG-QR-404");
        AppDriver.waitFor(() -> "This QR code is not known".equals(toast()));
        // scanned consumes one queued scanner start per call, so another is started before the
        // offline scan.
        home.findViewById(R.id.home_scan_button).performClick();
        setOnline(false);
        scanned(home, "AG-QR-1");
        assertEquals("Check the network connection.", toast());
    }
}
