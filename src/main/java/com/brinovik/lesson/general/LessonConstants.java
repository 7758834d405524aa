package com.brinovik.lesson.general;

import android.os.Environment;

import java.io.File;

/**
 * Lesson folder, event names and user messages of the lesson screens.
 */
public class LessonConstants {

    /** Root of unpacked lesson packs (lessonpack_<id>/) and response packs; ends with a separator. */
    public static final String LESSON_PATH = Environment.getExternalStorageDirectory()
            + "/.AhaGuru/Lessons" + File.separator;

    public static final String LN_STRING_MIXPANEL_ONLINE_SUBMIT = "LN Test Submitted Online";
    public static final String LN_STRING_MIXPANEL_OFFLINE_SUBMIT = "LN Test Submitted Offline";

    public static final String LN_TITLE_NO_NETWORK = "No Network";
    public static final String LN_MSG_TEST_ONLINE_SUBMIT = "Your answers have been submitted.";
    public static final String LN_MSG_TEST_OFFLINE_SUBMIT =
            "Your answers are saved on this device and will be submitted when you are online.";

    public static final String LN_ERROR_DATA_MISSING = "Some data of this slide is missing. Please download the lesson again.";
    public static final String LN_ERROR_DOWNLOAD_IN_PROGRESS = "Another lesson is downloading. Please wait till it completes.";
    public static final String LN_ERROR_UNPUBLISHED = "This lesson is not published yet.";
}
