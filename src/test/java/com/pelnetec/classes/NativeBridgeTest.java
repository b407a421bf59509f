/*
 * Tests NativeBridge against a MainActivity started with a deep link: stored config loading and
 * replacement, fixed channel and version answers, deep-link parameter lookup, clipboard,
 * vibration, orientation, sharing and exiting. Each test uses the singleton bridge together with
 * the activity it starts.
 */
package com.pelnetec.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import java.security.Permission;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    private final NativeBridge bridge = NativeBridge.SingleClass();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Starting the activity runs chushihua and saves the link's query parameters.
     */
    private MainActivity start(String link) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void chushihuaLoadsTheStoredConfigAndSetGleeConfigReplacesIt() throws Exception {
        // commit writes synchronously, so the value is stored before chushihua reads the
        // preferences.
        app.getSharedPreferences("GleeConfig", Context.MODE_PRIVATE).edit().putString("FRESHCHAT_APP_ID", "stored-id").commit();
        start("game://open");
        // Replaces the stored preferences with the new JSON's keys, yet the in-memory config keeps
        // fields loaded earlier, as the three asserts show.
        bridge.setGleeConfig("{\"FRESHCHAT_APP_KEY\":\"new-key\"}");

        assertEquals("stored-id", bridge.config.FRESHCHAT_APP_ID);
        assertEquals("new-key", bridge.config.FRESHCHAT_APP_KEY);
        assertEquals(Collections.singletonMap("FRESHCHAT_APP_KEY", "new-key"),
                app.getSharedPreferences("GleeConfig", Context.MODE_PRIVATE).getAll());
    }

    @Test
    public void answersChannelVersionAndAndroidId() {
        start("game://open");
        // Set after start, so getID reads ANDROID_ID at call time.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");

        assertEquals("realpay", bridge.qudaohao());
        assertEquals(11, bridge.banbenhao());
        assertEquals("a1b2", bridge.getID());
    }

    @Test
    public void getDLPReadsTheLinksThatOpenedMainActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?code=7&from=ad"))).setup();
        assertEquals("7", bridge.getDLP(app, "code"));
        // A key the link did not carry gives an empty string, not null.
        assertEquals("", bridge.getDLP(app, "missing"));

        // onNewIntent merges: code is overwritten to 8 while from=ad from the first link stays.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?code=8")));
        assertEquals("8", bridge.getDLP(app, "code"));
        assertEquals("ad", bridge.getDLP(app, "from"));
    }

    @Test
    public void deviceJobsActOnTheActivity() {
        MainActivity activity = start("game://open");
        bridge.setClipboard("invite-42");
        bridge.zhendong(300);
        // 1 asks for sensor landscape; the value is read before 0 switches to sensor portrait.
        bridge.setScreenDirection(1);
        int landscape = activity.getRequestedOrientation();
        bridge.setScreenDirection(0);
        // Starts a chooser, titled with the second argument, wrapping a plain-text SEND of the
        // link.
        bridge.fenxianglianjie("https://game.example/i/42", "Share with");

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, landscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://game.example/i/42", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tuichuFinishesTheActivityAndEndsTheProcess() {
        MainActivity activity = start("game://open");
        // Refuses the exit, so that it shows here as an exception instead of ending the test run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            // tuichu asks for exit status 0, seen as the exception's message.
            assertEquals("exit 0", assertThrows(SecurityException.class, bridge::tuichu).getMessage());
        } finally {
            // Restored in finally so later tests run without the manager.
            System.setSecurityManager(null);
        }
        // finish was called before the exit attempt.
        assertTrue(activity.isFinishing());
    }
}
