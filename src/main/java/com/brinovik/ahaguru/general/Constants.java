package com.brinovik.ahaguru.general;

import android.os.Environment;

/** App-wide constants: the status codes the server puts in its reply bodies, network types, paths. */
public class Constants {

    public static final int SERVER_RESPONSE_SUCCESS = 200;
    public static final int SERVER_RESPONSE_AFTD_COMPLETED = 202;
    public static final int SERVER_RESPONSE_TOKEN_MISMATCH = 401;
    public static final int SERVER_RESPONSE_NO_PERMISSION = 403;
    public static final int SERVER_RESPONSE_ID_MISMATCH = 404;

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /** Most questions of the day the home screen shows a status dot for. */
    public static final int MAX_QUESTIONS_LIMIT = 10;

    /** The external storage root, ending in "/". */
    public static final String EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory() + "/";
}
