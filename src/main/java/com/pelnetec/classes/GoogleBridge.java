/*
 * Connects the app to Google services for a caller that receives results as named events through
 * NativeBridge.ToUnityAction. It reads the Play install referrer, runs Google Sign-In through the
 * activity stored by chushihua, and logs analytics events whose parameters arrive as JSON text.
 * Sign-in has two steps: denglu opens the sign-in screen, and the activity's result for RC_SIGN_IN
 * must then be passed to callResult. callResult reports success with the ID token, a cancellation,
 * or the error code. The referrer string is kept in a field and stays empty until a connection
 * succeeds.
 */
package com.pelnetec.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBridge
{

    /**
     * Request code given to startActivityForResult, so the activity can recognise the sign-in
     * result.
     */
    public final int RC_SIGN_IN = 1616;
    private final String TAG = GoogleBridge.class.getName();
    /**
     * Client id passed to requestIdToken when sign-in starts.
     */
    private final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
    private Activity activity;
    private InstallReferrerClient referrerClient;
    private int restartConnectCount = 3;
    /**
     * Empty until ReadReferrerUrl succeeds; GetReferrerUrl returns whatever is held here.
     */
    private String referrerUrl = "";

    private static class singleton
    {
        private static final GoogleBridge INSTANCE = new GoogleBridge();
    }

    public static GoogleBridge SingleClass()
    {
        return singleton.INSTANCE;
    }

    public void chushihua(Activity act)
    {

        activity = act;
    }

    private void InstallAPKFrom(){
        if (referrerClient != null){
            end();
        }

        // 初始化
        referrerClient = InstallReferrerClient.newBuilder(activity).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        Log.i(TAG, "onInstallReferrerSetupFinished: Connection established.");

                        ReadReferrerUrl();
                        end();

                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        Log.i(TAG, "onInstallReferrerSetupFinished: API not available on the current Play Store app.");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established
                        Log.i(TAG, "onInstallReferrerSetupFinished: Connection couldn't be established.");
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    //获取install来源
    public void InitInstallAPKFrom(){
        // Ends any earlier client first, so only one referrer connection is open at a time.
        if (referrerClient != null){
            end();
        }

        // 初始化
        referrerClient = InstallReferrerClient.newBuilder(activity).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        Log.i(TAG, "onInstallReferrerSetupFinished: Connection established.");

                        // The referrer is read before the connection is ended, since
                        // getInstallReferrer needs a live connection.
                        ReadReferrerUrl();
                        end();

                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        Log.i(TAG, "onInstallReferrerSetupFinished: API not available on the current Play Store app.");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established
                        Log.i(TAG, "onInstallReferrerSetupFinished: Connection couldn't be established.");
                        break;
                }

                // Sent after the switch for every code, so on OK the referrer is already readable
                // through GetReferrerUrl; other codes pass through as their number.
                NativeBridge.SingleClass().ToUnityAction("apk_setup_channel", ""+responseCode);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A lost connection is reported as "-1".
                NativeBridge.SingleClass().ToUnityAction("apk_setup_channel", "-1");
            }
        });
    }

    public String GetReferrerUrl(){
        return referrerUrl;
    }

    private void ReadReferrerUrl(){
        try {
            ReferrerDetails response = referrerClient.getInstallReferrer();
            // On RemoteException referrerUrl keeps its previous value.
            referrerUrl = response.getInstallReferrer();
            Log.i(TAG, "ReadReferrerUrl: referrerUrl = " + referrerUrl);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void end(){
        if (referrerClient != null){
            referrerClient.endConnection();
            // Clearing the field makes repeated end() calls do nothing.
            referrerClient = null;
        }
    }

    public void denglu()
    {
        Log.i(TAG, "=>>>>>>>>>>>> start google login");
        // Asks for an ID token for SERVER_CLIENT_ID and for the email address.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(SERVER_CLIENT_ID)
                .requestEmail()
                .build();
        // The result comes back to the activity's onActivityResult, which hands it to callResult.
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), RC_SIGN_IN);
    }

    public void callResult(Intent data)
    {
        try {
            // getResult throws ApiException when sign-in failed, so reaching the next line means
            // an account was returned.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            onLoginSuccess(account.getIdToken());
        } catch (ApiException e) {
            // A user cancellation is told apart by its status code; any other code goes to
            // onLoginError as a decimal string.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                onLoginCancel();
            } else {
                onLoginError("" + e.getStatusCode());
            }
        }
    }

    /**
     * Google登录回调（成功）
     */
    private void onLoginSuccess(String result)
    {
        Log.w(TAG, "=>>>>>>>>>>>>> Login success return token");
        // The ID token itself is sent as the event value.
        NativeBridge.SingleClass().ToUnityAction("google_login_success", result);
    }

    /**
     * Google登录回调（取消）
     */
    private void onLoginCancel()
    {
        Log.w(TAG, "=>>>>>>>>>>>> Login cancel");
        NativeBridge.SingleClass().ToUnityAction("google_login_cancel", "");
    }

    /**
     * Google登录回调（失败）
     */
    private void onLoginError(String result)
    {
        Log.w(TAG, "=>>>>>>>>>>>> Login failed: " + result);
        NativeBridge.SingleClass().ToUnityAction("google_login_error", result);
    }

    /**
     * Copies only top-level keys, by the Java type org.json gave each value:
     * {"level":3,"score":1.5,"name":"a","items":[1]} yields an int, a double and a string, and
     * "items" is left out because arrays, nested objects and JSON null match no branch.
     */
    private Bundle convertJsonToBundle(String json) throws JSONException {
        Bundle bundle = new Bundle();
        JSONObject object = new JSONObject(json);
        Iterator<String> it = object.keys();

        while (it.hasNext()) {
            String key = it.next();
            Object value = object.get(key);

            // add all data types that you may need
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            }
            // you can add more data types ...
        }

        return bundle;
    }

    public void rizhi(String event, String params) throws JSONException {
        Log.i(TAG, "=>>>>>>>>>>>> log event: " + event + " " + params);
        // Invalid JSON throws before anything reaches Firebase; event is used unchanged as the
        // event name.
        FirebaseAnalytics.getInstance(activity).logEvent(event, convertJsonToBundle(params));
    }
}
