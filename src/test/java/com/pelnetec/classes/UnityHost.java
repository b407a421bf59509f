package com.pelnetec.classes;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part, to try the plug-in: starts MainActivity under Robolectric, then reads standard
 * input, one call a line: {@code <Bridge> <method> <JSON array of arguments>} (the array left out
 * when there are none). The bridge's SingleClass() is called, or the running activity when the
 * name is MainActivity. Numbers go to int parameters, null to null, a JSON object to an Intent
 * (key "data" its Uri, the others int or string extras), anything else to a String; a Context or
 * Activity parameter gets the running activity, as Unity passes its current activity. Every log
 * line, UnitySendMessage's ("I/Unity") among them, is printed as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class UnityHost {
    private MainActivity activity;

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(UnityHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void host() throws Exception {
        ShadowLog.stream = System.out;
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.runOnMainSync(() -> activity = Robolectric.buildActivity(MainActivity.class).setup().get());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 2) {
                continue;
            }
            JSONArray args = new JSONArray(parts.length > 2 ? parts[2] : "[]");
            instrumentation.runOnMainSync(() -> System.out.println(parts[0] + "." + parts[1] + " " + call(parts[0], parts[1], args)));
        }
        // Posted work, uploads and SDK callbacks get a moment to report.
        Thread.sleep(3000);
    }

    private String call(String name, String method, JSONArray args) {
        try {
            Object target = name.equals("MainActivity") ? activity
                    : Class.forName("com.pelnetec.classes." + name).getMethod("SingleClass").invoke(null);
            for (Method m : target.getClass().getDeclaredMethods()) {
                Object[] values = m.getName().equals(method) ? arguments(m.getParameterTypes(), args) : null;
                if (values != null) {
                    m.setAccessible(true);
                    Object result = m.invoke(target, values);
                    return m.getReturnType() == void.class ? "done" : "returned " + result;
                }
            }
            return "failed: no such method for " + args.length() + " arguments";
        } catch (InvocationTargetException e) {
            return "threw " + e.getCause();
        } catch (Exception e) {
            return "failed: " + e;
        }
    }

    /** The call's arguments, or null when the parameters don't take them. */
    private Object[] arguments(Class<?>[] types, JSONArray args) throws Exception {
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i].isInstance(activity)) {
                values[i] = activity;
                continue;
            }
            if (next == args.length()) {
                return null;
            }
            Object value = args.get(next++);
            if (value == JSONObject.NULL) {
                values[i] = null;
            } else if (types[i] == int.class) {
                values[i] = ((Number) value).intValue();
            } else if (types[i] == Intent.class) {
                JSONObject extras = (JSONObject) value;
                Intent intent = new Intent().setData(extras.has("data") ? Uri.parse(extras.getString("data")) : null);
                for (Iterator<String> it = extras.keys(); it.hasNext(); ) {
                    String key = it.next();
                    Object extra = extras.get(key);
                    if (extra instanceof Integer) {
                        intent.putExtra(key, (int) extra);
                    } else {
                        intent.putExtra(key, extra.toString());
                    }
                }
                values[i] = intent;
            } else {
                values[i] = value.toString();
            }
        }
        return next == args.length() ? values : null;
    }
}
