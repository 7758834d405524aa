package com.brinovik.group.services;

import android.content.Context;

import com.brinovik.group.general.GroupCommon;

public class NetworkConnectionDetector {

    /** True when the device has a connected network (same check as GroupCommon.isConnected). */
    public static boolean isConnected(Context context) {
        return GroupCommon.isConnected(context);
    }
}
