/*
 * Runs the photo pick and upload through MainActivity and TakePhoto against a local MockWebServer.
 * xuantu starts the camera or the document picker; delivering the picked file's result makes
 * TakePhoto call back, and TPSucc uploads the file with the token set by gengxinduankou, sending
 * take_photo_success or take_photo_fail to Unity.
 */
package com.pelnetec.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {
    private final MockWebServer server = new MockWebServer();
    private final NativeBridge bridge = NativeBridge.SingleClass();
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Port 0 takes any free loopback port, and server.url gives the real address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each test starts with token-1 set.
        bridge.gengxinduankou("token-1");
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private IntentForResult xuantu(int type) {
        bridge.xuantu(type, 1, 1, 800, 800, 102400, server.url("/upload").toString());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Picks an image from documents, delivers the pick's result and returns what reached Unity. */
    private String pick(int resultCode) throws Exception {
        File image = File.createTempFile("picked", ".jpg");
        Files.write(image.toPath(), "jpeg-bytes".getBytes());
        // A snapshot of the count, so the message this pick produces can be found by index.
        List<String> messages = Unity.messages();
        shadowOf(activity).receiveResult(xuantu(1).intent, resultCode, new Intent().setData(Uri.fromFile(image)));
        // The upload runs on its own thread, so the test waits for the message.
        Unity.await(() -> Unity.messages().size() > messages.size());
        return Unity.messages().get(messages.size());
    }

    @Test
    public void xuantuStartsTheCameraOrTheDocumentPicker() {
        Intent camera = xuantu(0).intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent documents = xuantu(1).intent;

        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes into a temp folder under the app's external image directory.
        assertEquals(new File(activity.getExternalFilesDir("image"), "temp"), new File(output.getPath()).getParentFile());
        assertEquals(Intent.ACTION_GET_CONTENT, documents.getAction());
        assertEquals("image/*", documents.getType());
    }

    @Test
    public void uploadsThePickedImageAndSendsItsUrl() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"succ\":true,\"data\":{\"img\":\"https://cdn.example/1.jpg\"}}"));

        assertEquals(Unity.message("take_photo_success", "https://cdn.example/1.jpg"), pick(Activity.RESULT_OK));
        RecordedRequest request = server.takeRequest();
        String body = request.getBody().readUtf8();
        assertEquals("token-1", request.getHeader("x-access-token"));
        // Sent as multipart with part name file, filename img and the file's bytes.
        assertTrue(body.contains("name=\"file\"; filename=\"img\"") && body.contains("jpeg-bytes"));
    }

    @Test
    public void refusedFailedCancelledOrUnauthorisedUploadsSendTakePhotoFail() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"succ\":false,\"msg\":\"file's too large\"}"));
        String refused = pick(Activity.RESULT_OK);
        // The apostrophe arrives escaped as \' so the single-quoted payload stays parseable; JSON
        // parsing restores it.
        assertEquals(Unity.message("take_photo_fail", "file\\'s too large"), refused);
        assertEquals("file's too large", new JSONObject(refused.substring(refused.indexOf('{'))).getString("args"));
        server.enqueue(new MockResponse().setResponseCode(500));
        // A 500 status becomes a failure whose text is OkHttp's Response description.
        assertTrue(pick(Activity.RESULT_OK).contains("'eventName':'take_photo_fail', 'args':'Unexpected code Response{protocol=http/1.1, code=500"));

        // A cancelled pick sends take_photo_fail with "cancel" and makes no request.
        assertEquals(Unity.message("take_photo_fail", "cancel"), pick(Activity.RESULT_CANCELED));
        bridge.gengxinduankou(null);
        // With no token the pick still fails.
        assertTrue(pick(Activity.RESULT_OK).contains("'eventName':'take_photo_fail'"));
        // Only the refused and the 500 uploads reached the server; the cancel and the tokenless
        // pick sent nothing.
        assertEquals(2, server.getRequestCount());
    }
}
