/*
 * Holds the user-facing messages of the web-in-app flow for being offline, a test already started
 * elsewhere, and a failed answer submission.
 */
package com.brinovik.webinapp.general;

public class WebInAppConstants {

    public static String WEBINAPP_ERROR_NO_NETWORK = "You seem to be offline. Please connect to network to continue.";

    public static String WEBINAPP_MSG_TEST_ALREADY_STARTED = "You have already started this test elsewhere.\nDo you " +
            "want to clear old answers and restart here?";

    public static String WEBINAPP_ERROR_DUPLICATE_ANSWER = "Error occurred while submitting your answer. Please " +
            "try again.";

}
