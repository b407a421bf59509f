/*
 * Tests GoogleBridge: the install-referrer result and URL it reports, the Google sign-in flow
 * whose results MainActivity routes back, and rizhi's event logging. The Unity messages and the
 * "FirebaseAnalytics" log lines are the observed output.
 */
package com.pelnetec.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GoogleBridgeTest {
    private final GoogleBridge bridge = GoogleBridge.SingleClass();
    /**
     * Creating the activity runs GoogleBridge's chushihua and makes it the receiver of denglu's
     * sign-in activity results.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Stands in for the Play Store's install-referrer service, answering utm_source=ad. */
    private static void playStoreReferrerService(Application app) {
        // Registering a service under the Play Store package, with the referrer bind action, lets
        // the bind resolve to the Binder below.
        ComponentName component = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addServiceIfNotPresent(component);
        packages.addIntentFilterForService(component, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        packages.getInternalMutablePackageInfo("com.android.vending").setLongVersionCode(80837300L);
        // As on a device, unbinding at the end of the setup is no disconnect.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindService(component, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                // Only transaction code 1 is answered here; any other code gets Binder's default
                // handling.
                if (code != 1) {
                    return super.onTransact(code, data, reply, flags);
                }
                // Fails the call unless the caller wrote this interface token first.
                data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                Bundle details = new Bundle();
                details.putString("install_referrer", "utm_source=ad");
                details.putLong("referrer_click_timestamp_seconds", 1L);
                details.putLong("install_begin_timestamp_seconds", 2L);
                // Standard AIDL reply layout: a no-exception header, then 1 marking a non-null
                // Bundle, then the Bundle itself.
                reply.writeNoException();
                reply.writeInt(1);
                details.writeToParcel(reply, 0);
                return true;
            }
        });
    }

    @Test
    public void installReferrerSetupReachesUnity() throws Exception {
        // Without the Play Store service the setup reports "2" and leaves the referrer URL as it
        // was.
        String before = bridge.GetReferrerUrl();
        bridge.InitInstallAPKFrom();
        Unity.await(() -> Unity.messages().size() == 1);
        assertEquals(before, bridge.GetReferrerUrl());

        Application app = RuntimeEnvironment.getApplication();
        playStoreReferrerService(app);
        bridge.InitInstallAPKFrom();
        // Kept so the test can later simulate the service dropping.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        Unity.await(() -> Unity.messages().size() == 2);
        assertEquals("utm_source=ad", bridge.GetReferrerUrl());
        // A disconnect after a finished setup still reaches Unity, as "-1".
        connection.onServiceDisconnected(null);

        assertEquals(Arrays.asList(Unity.message("apk_setup_channel", "2"), Unity.message("apk_setup_channel", "0"),
                Unity.message("apk_setup_channel", "-1")), Unity.messages());
    }

    @Test
    public void signInResultsReachUnityThroughMainActivity() {
        bridge.denglu();
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // An OK result carrying id_token is a success with the token.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("id_token", "token-9"));
        // A cancelled result with no data becomes google_login_cancel with empty args.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // An OK result without a token but with status_code is an error carrying that code.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("status_code", 12500));

        assertEquals(bridge.RC_SIGN_IN, signIn.requestCode);
        assertEquals("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", signIn.intent.getStringExtra("server_client_id"));
        assertEquals(Arrays.asList(Unity.message("google_login_success", "token-9"), Unity.message("google_login_cancel", ""),
                Unity.message("google_login_error", "12500")), Unity.messages());
    }

    @Test
    public void rizhiLogsTheEventWithTypedTopLevelParams() throws Exception {
        bridge.rizhi("level_up", "{\"s\":\"x\",\"i\":1,\"l\":3000000000,\"d\":1.5,\"b\":true,\"o\":{}}");

        // Keys appear sorted, each with its Java type; 3000000000 exceeds the int maximum
        // 2147483647 so it is a Long, and the nested object o is left out.
        assertEquals(Collections.singletonList("logEvent: level_up b=true (Boolean) d=1.5 (Double) i=1 (Integer) l=3000000000 (Long) s=x (String)"),
                Unity.logs("FirebaseAnalytics"));
        // Malformed JSON throws JSONException.
        assertThrows(JSONException.class, () -> bridge.rizhi("level_up", "{"));
    }
}
