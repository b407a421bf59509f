package com.pelnetec.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GoogleBridgeTest {
    private final GoogleBridge bridge = GoogleBridge.SingleClass();
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void signInResultsReachUnityThroughMainActivity() {
        bridge.denglu();
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("id_token", "token-9"));
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("status_code", 12500));

        assertEquals(bridge.RC_SIGN_IN, signIn.requestCode);
        assertEquals("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", signIn.intent.getStringExtra("server_client_id"));
        assertEquals(Arrays.asList(Unity.message("google_login_success", "token-9"), Unity.message("google_login_cancel", ""),
                Unity.message("google_login_error", "12500")), Unity.messages());
    }

    @Test
    public void rizhiLogsTheEventWithTypedTopLevelParams() throws Exception {
        bridge.rizhi("level_up", "{\"s\":\"x\",\"i\":1,\"l\":3000000000,\"d\":1.5,\"b\":true,\"o\":{}}");

        assertEquals(Collections.singletonList("logEvent: level_up b=true (Boolean) d=1.5 (Double) i=1 (Integer) l=3000000000 (Long) s=x (String)"),
                Unity.logs("FirebaseAnalytics"));
        assertThrows(JSONException.class, () -> bridge.rizhi("level_up", "{"));
    }
}
