/*
 * Calls each bridge's chushihua in onCreate, then builds TakePhoto with this activity as both host
 * and result listener, and only after that passes it to NativeBridge. The query parameters of the
 * launching intent, and of each later one, are merged into the "deepLink" preferences. Every
 * activity result goes to TakePhoto, and the sign-in one also goes to GoogleBridge. Photo outcomes
 * are forwarded to NativeBridge's TPSucc or TPFail.
 */
package com.pelnetec.classes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.TResult;

/**
 * 游戏的Activity: sets the three bridges going, hands TakePhoto to NativeBridge and routes the
 * activity results and deep links to them.
 */
public class MainActivity extends UnityPlayerActivity implements TakePhoto.TakeResultListener {
    private final String TAG = MainActivity.class.getName();
    private TakePhoto takePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeBridge.SingleClass().chushihua(this);
        GoogleBridge.SingleClass().chushihua(this);
        FreshChatBridge.SingleClass().chushihua(this);
        takePhoto = new TakePhotoImpl(this, this);
        NativeBridge.SingleClass().initTP(takePhoto);
        saveDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the launching intent.
        setIntent(intent);
        saveDeepLink(intent);
    }

    /**
     * 保存deepLink参数, read back by NativeBridge.getDLP.
     */
    private void saveDeepLink(Intent intent) {
        Uri uri = intent.getData();
        // Opaque URIs such as mailto: have no query part, and getQueryParameterNames throws on
        // them.
        if (uri == null || uri.isOpaque()) {
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferences("deepLink", MODE_PRIVATE).edit();
        for (String key : uri.getQueryParameterNames()) {
            editor.putString(key, uri.getQueryParameter(key));
        }
        editor.apply();
        Log.i(TAG, "=>>>>>>>>>>>> Save deepLink: " + uri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        takePhoto.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GoogleBridge.SingleClass().RC_SIGN_IN) {
            GoogleBridge.SingleClass().callResult(data);
        }
    }

    @Override
    public void takeSuccess(final TResult result) {
        // TPSucc uploads and blocks, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.SingleClass().TPSucc(result.getImage().getOriginalPath());
            }
        }).start();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        NativeBridge.SingleClass().TPFail(msg);
    }

    @Override
    public void takeCancel() {
        // A cancelled pick is reported as a failure with the message "cancel".
        NativeBridge.SingleClass().TPFail("cancel");
    }
}
