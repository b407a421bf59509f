/*
 * Bridges a Unity-hosted Android activity to native device features (clipboard, vibration,
 * sharing, orientation, device id, stored preferences) and to a photo pick-and-upload flow,
 * sending results back to Unity as JSON-like messages. A single instance is reached through
 * SingleClass, and chushihua must run first because nearly every method dereferences the stored
 * activity. Photo handling needs initTP before xuantu; xuantu stores the upload URL, configures
 * compression and cropping, and launches capture or document picking. Outcomes arrive through
 * TPSucc or TPFail, and TPSucc uploads with the token set by gengxinduankou before reporting to
 * Unity.
 */
package com.pelnetec.classes;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TakePhotoOptions;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeBridge {
    // 定义类名
    private final String TAG = NativeBridge.class.getName();
    /**
     * Null until chushihua runs; every method that touches the activity fails before then.
     */
    private Activity mActivity;
    private TakePhoto takePhoto;
    private String updateFileUrl;

    public NativeBridge() {
    }

    /**
     * The instance is built once, when this holder class is first initialized by the first
     * SingleClass call.
     */
    private static class danli {
        // 静态内部类持有的单例
        private static final NativeBridge INSTANCE = new NativeBridge();
    }

    public static NativeBridge SingleClass() {
        return danli.INSTANCE;
    }

    public void initTP(TakePhoto takeImg) {
        takePhoto = takeImg;
    }

    /***
     * 初始化UnityActivity
     * @param activity
     */
    public void chushihua(Activity activity) {
        // The activity must be assigned before the config is created, because the next line reads
        // its application context.
        this.mActivity = activity;
        config = new GleeConfig();
        config.initConfig(mActivity.getApplicationContext());
    }

    /**
     * Null until chushihua creates it, so setGleeConfig must not be called earlier.
     */
    public GleeConfig config;

    public void setGleeConfig(String json) throws JSONException {
        config.setConfig(mActivity.getApplicationContext(), json);
    }

    public String qudaohao(){
        // The returned channel is the fixed constant declared at the end of the class.
        Log.i(TAG, "=>>>>>>>>>>>> Get package channel: " + channel);
        return channel;
    }

    /***
     * 复制到剪切板
     * @param str 字符串
     */
    public void setClipboard(String str) {
        //必须放在UI线程调用
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("text", str);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
            }
        });
        // This log can run before the clipboard is set, because the runnable is only queued when
        // the caller is off the UI thread.
        Log.i(TAG, "=>>>>>>>>>>>> Set clip data: " + str);
    }

    private String accessToken;
    private final String DEEP_LINK_FILE_NAME = "deepLink";

    public String getDLP(Context context, String key) {
        // Returns an empty string when the key has never been stored.
        String value = context.getSharedPreferences(DEEP_LINK_FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
        Log.i(TAG, "=>>>>>>>>>>>> get deepLink " + key + ": " + value);
        return value;
    }

    public void gengxinduankou(String str){
        // Stored only in memory; pushImg sends it as the x-access-token header.
        accessToken = str;
        Log.i(TAG, "=>>>>>>>>>>>> Update Access Token");
    }

    public void setScreenDirection(int direction){
        // A value of 1 selects sensor landscape; any other value, including 0, selects sensor
        // portrait.
        mActivity.setRequestedOrientation(direction == 1 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public void zhendong(int zhendongTime) {
        //获取系统震动服务
        Vibrator vib = (Vibrator) mActivity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if(null !=vib){
            // The vibrator treats the argument as milliseconds, so 500 vibrates for half a second.
            vib.vibrate(zhendongTime);
        }
    }

    public void fenxianglianjie(String url,String msg) {
        Log.i(TAG, "=>>>>>>>>>>>> shareUrl:" + url);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,url);
        // msg becomes the chooser title, and the url is the only shared text.
        mActivity.startActivity(Intent.createChooser(intent,msg));
    }

    public void tuichu() {
        mActivity.finish();
        // finish alone would leave the process alive; exit(0) ends it right after.
        System.exit(0);
    }

    public void fanhui() {
        ToUnityAction("back_btn_pressed", "");
    }

    public void xuantu(int type, int cutWidth, int cutHeight,
                       int maxWidth, int maxHeight, int maxSize, String upload) {
        // Kept for TPSucc, which runs later when the picked image comes back.
        updateFileUrl = upload;
        Context context = mActivity.getApplicationContext();
        long mill = System.currentTimeMillis();
        // Each call gets a unique name from the current milliseconds, giving a path such as
        // image/temp/12345.jpg under the app's external files directory.
        File file = new File(context.getExternalFilesDir("image"), "/temp/" + mill + ".jpg");
        // The temp folder is created first so the camera or cropper has somewhere to write the
        // output.
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);

        // 压缩
        LubanOptions lubanOptions = new LubanOptions.Builder()
                .setMaxHeight(maxHeight).setMaxWidth(maxWidth).setMaxSize(maxSize).create();
        CompressConfig compressConfig = CompressConfig.ofLuban(lubanOptions);
        // With reserve-raw off, only the compressed image is kept.
        compressConfig.enableReserveRaw(false);
        takePhoto.onEnableCompress(compressConfig, true);

        // 拍照选项
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        // The library's own gallery is used only below API 33; newer devices use the system
        // picker.
        builder.setWithOwnGallery(Build.VERSION.SDK_INT < 33);
        builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());

        // 裁剪
        CropOptions.Builder cropBuild = new CropOptions.Builder();
        // The crop ratio is cutWidth:cutHeight, so 1 and 1 give a square crop.
        cropBuild.setAspectX(cutWidth).setAspectY(cutHeight);
        cropBuild.setWithOwnCrop(false);//是否使用自带裁剪工具
        // Type 0 opens the camera; any other value opens document picking.
        if (type == 0) {
            takePhoto.onPickFromCaptureWithCrop(imageUri, cropBuild.create());
        } else {
            takePhoto.onPickFromDocumentsWithCrop(imageUri, cropBuild.create());
        }
    }

    public void TPSucc(String outFilePath) {
        Log.i(TAG, "onTakePhotoSuccess: " + outFilePath);
        try {
            // The server reply must be JSON shaped like {"succ":true,"data":{"img":"..."}}; a
            // missing key throws and is reported as a failure.
            String result = pushImg(updateFileUrl, outFilePath, "img");
            JSONObject payload = new JSONObject(result);
            if (payload.getBoolean("succ")){
                ToUnityAction("take_photo_success", payload.getJSONObject("data").getString("img"));
                // Relaunches the activity with its own current intent after reporting success.
                mActivity.startActivity(mActivity.getIntent());
            }else {
                // The server's msg becomes the exception message, so the catch below forwards it
                // to Unity.
                throw new Exception(payload.getString("msg"));
            }
        } catch (Exception e) {
            // Falls back to toString when an exception has no message, so Unity never receives a
            // null argument.
            ToUnityAction("take_photo_fail", e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    public void TPFail(String reason) {
        ToUnityAction("take_photo_fail", reason);
    }

    /**
     * Uploads the file as multipart field "file" named fileName; execute blocks the calling thread
     * until the server answers.
     */
    public String pushImg(String upload, String path, String fileName) throws Exception {
        OkHttpClient client = new OkHttpClient();
        RequestBody fileBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("multipart/form-data"), new File(path)))
                .build();

        Request request = new Request.Builder()
                .header("x-access-token", accessToken)
                .url(upload)
                .post(fileBody)
                .build();
        Response response = client.newCall(request).execute();
        // Any non-2xx status closes the response and throws, so callers only ever parse successful
        // bodies.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        return response.body().string();
    }


    /***
     * 调用Unity代码
     */
    public void ToUnityAction(String method, String jsStr) {
        // A null jsStr becomes the text "null" through String.valueOf.
        Log.i(TAG, String.format("evalJsString: =>>>>>>>>>>method:%s, jsStr:%s", method, jsStr));
        //调用Unity中Manages对象的CallUnityAction，只有一个参数，是一个字符串
        // Backslashes and quotes in args are escaped so that they stay inside its quoted string.
        final String unityMessage = String.format("{'eventName':'%s', 'args':'%s', 'className':'%s', 'methodName':'%s'}",
                method,
                String.valueOf(jsStr).replace("\\", "\\\\").replace("'", "\\'"),
                "HotUpdateScripts.Scripts.Common.AndroidHelper",
                "AndroidCallUnityAction");
        // The message is always delivered from the UI thread, whichever thread called this method.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("Manages", "CallUnityAction", unityMessage);
            }
        });
    }

    /***
     * ID
     */
    public String getID() {
        Context context = mActivity.getApplicationContext();
        // Stays empty if the settings lookup throws.
        String deviceId = "";
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        Log.e(TAG, "=>>>>>>>>>>> getDeviceId:" + deviceId);
        return deviceId;
    }

    /**
     * Holds three settings whose defaults are replaced by any stored values when initConfig runs.
     */
    public class GleeConfig {
        public final String LOAD_FILE_NAME = "GleeConfig";
        public String FRESHCHAT_DOMAIN = "msdk.in.freshchat.com";
        public String FRESHCHAT_APP_ID = "YOUR_FRESHCHAT_APP_ID";
        public String FRESHCHAT_APP_KEY = "YOUR_FRESHCHAT_APP_KEY";

        public void initConfig(Context context) {
            SharedPreferences preferences = context.getSharedPreferences(LOAD_FILE_NAME, Context.MODE_PRIVATE);
            // Each key falls back to the field's current value, so missing keys keep the defaults.
            FRESHCHAT_DOMAIN = preferences.getString("FRESHCHAT_DOMAIN", FRESHCHAT_DOMAIN);
            FRESHCHAT_APP_ID = preferences.getString("FRESHCHAT_APP_ID", FRESHCHAT_APP_ID);
            FRESHCHAT_APP_KEY = preferences.getString("FRESHCHAT_APP_KEY", FRESHCHAT_APP_KEY);
        }

        public void setConfig(Context context, String str) throws JSONException {
            SharedPreferences data = context.getSharedPreferences(LOAD_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = data.edit();
            JSONObject obj = new JSONObject(str);
            // Clearing first drops keys absent from the new JSON, so the stored set matches the
            // JSON exactly.
            editor.clear();
            Iterator<String> iterator = obj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // getString turns numbers and booleans into their text, so every value is stored
                // as a string.
                editor.putString(key, obj.getString(key));
            }
            editor.apply();
            // apply updates the in-memory preferences at once, so this reload already sees the new
            // values even before the disk write finishes.
            initConfig(context);
        }
    }
    private final String channel = "realpay";
    /**
     * Returned by banbenhao; it is a compile-time constant.
     */
    private final int nativeVersion = 11;
    public int banbenhao() {
        return nativeVersion;
    }
}
