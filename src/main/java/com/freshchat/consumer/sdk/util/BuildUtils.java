package com.freshchat.consumer.sdk.util;

import android.os.Build;

public class BuildUtils {
    /**
     * The serial executor over the thread pool is used from Honeycomb on, as AsyncTask does.
     */
    public static boolean isSerialExecutorSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
