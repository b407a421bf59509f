/*
 * Passes the tag, message and throwable straight to Android's Log.e.
 */
package com.freshchat.consumer.sdk.util;

import android.util.Log;

public class Logger {
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
