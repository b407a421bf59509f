package com.pelnetec.classes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

/** Test helper: what reached Unity and the logs, and waiting for work posted to the main looper. */
public final class Unity {
    /** The messages sent to Unity's Manages.CallUnityAction, oldest first. */
    static List<String> messages() {
        return logs("Unity");
    }

    static String message(String eventName, String args) {
        return "Manages.CallUnityAction: {'eventName':'" + eventName + "', 'args':'" + args
                + "', 'className':'HotUpdateScripts.Scripts.Common.AndroidHelper', 'methodName':'AndroidCallUnityAction'}";
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
