/*
 * Exercises server OCR against a local OcrServer. setUp starts the server on a free port, resets
 * MsOCRNet's last-call time, grants permissions, mounts external storage and registers a back and
 * a front camera so the scan screen can open. Camera tests start MsOCRNetActivity from the
 * builder, drive the surface and the preview callback by hand and wait for the results list; album
 * tests start OCRAlbumActivity directly with InitData and catch the result on a local broadcast. A
 * wrong app secret makes the server refuse init, which must leave the screen usable instead of
 * finishing it.
 */
package com.pelnerex.ai.ocr.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static robolectric.Wait.until;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.camera.preview.CameraController;
import app.ocr.callbacks.OcrApiClient;
import com.pelnerex.ai.ocr.standard.model.BankCardResponse;
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse;
import com.pelnerex.ai.ocr.standard.model.IdCardResponse;
import com.pelnerex.ai.ocr.standard.model.InitData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import servers.OcrServer;

/** Server OCR (MsOCRNet) against the OCR server stand-in, started here on a free port. */
@RunWith(RobolectricTestRunner.class)
public class MsOCRNetTest {
    private final List<Object> results = new ArrayList<>();
    private OcrServer server;
    private String baseUrl;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // The server holds the key, secret and package name; a client sending another secret, as
        // the refusal tests do, gets no token.
        server = new OcrServer("app-key", "app-secret", "com.velverex.jkrecording");
        baseUrl = "http://127.0.0.1:" + server.start(0);
        // The static last-call time is zeroed and the Robolectric clock moved on two seconds, so
        // each test's first call starts from the same state.
        MsOCRNet.lastLastTime = 0;
        SystemClock.sleep(2000);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Camera id 0 faces back with orientation 90 and id 1 faces front; without these infos the
        // scan screen finds no camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MsOCRNetActivity startIdCardScan(String appSecret) {
        // The builder takes the server URL, app key, secret and the server's public key; the
        // started intent is picked up and built by hand.
        MsOCRNet.builder(baseUrl, "app-key", appSecret, server.publicKey()).startIdCardOCR(host, results::add);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(MsOCRNetActivity.class, intent).setup().get();
    }

    /** The surface comes up, the user presses the shutter, a frame arrives, the user confirms. */
    private void takePhoto(MsOCRNetActivity scan) throws Exception {
        SurfaceView surface = scan.findViewById(R.id.surfaceView);
        // Robolectric has no real surface, so surfaceCreated is called on each registered
        // callback, which is what opens the camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // mCameraHelper is private; reflection reaches its camera so a preview frame can be
        // injected.
        Field field = MsOCRNetActivity.class.getDeclaredField("mCameraHelper");
        field.setAccessible(true);
        Camera camera = ((CameraController) field.get(scan)).camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The shutter is pressed before the frame arrives, so the next preview frame becomes the
        // photo.
        scan.findViewById(R.id.imgTakePhoto).performClick();
        // A 4:2:0 frame holds width*height*3/2 bytes, e.g. 640x480 gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A uniform value gives a flat grey picture; its content does not matter to the server.
        java.util.Arrays.fill(frame, (byte) 100);
        shadowOf(camera).invokePreviewCallback(frame);
        // Confirming the photo is what starts the upload.
        scan.findViewById(R.id.imgPhotoOk).performClick();
    }

    private void awaitResult() throws InterruptedException {
        until("the caller's result", () -> !results.isEmpty());
    }

    @Test
    public void idCardPhoto_isUploadedAndTheDecryptedAnswerReachesTheCallback() throws Exception {
        takePhoto(startIdCardScan("app-secret"));
        awaitResult();

        IdCardResponse response = (IdCardResponse) results.get(0);
        assertEquals("识别成功", response.getMsg());
        assertEquals(1000, response.getCode());
        // The server answers an empty name, so only the saved image file, which must be non-empty,
        // shows the photo was kept.
        assertEquals("", response.getData().getName());
        assertTrue(new File(response.getData().getImgPath()).length() > 0);
    }

    /** The server refuses the init, so no token: the screen toasts and takes the next photo. */
    @Test
    public void wrongAppSecret_isRefusedAndThePreviewRestarts() throws Exception {
        MsOCRNetActivity scan = startIdCardScan("not-the-secret");
        takePhoto(scan);
        until("the failure toast", () -> "识别失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

        Field api = MsOCRNetActivity.class.getDeclaredField("mOCRApi");
        api.setAccessible(true);
        // The refused init leaves the API client without an access token.
        assertNull(((OcrApiClient) api.get(scan)).getAccessToken());
        assertTrue(results.isEmpty());
        assertFalse(scan.isFinishing());
        // Shutter shown and result group hidden means the preview restarted for another photo.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.imgTakePhoto).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.groupTakeResult).getVisibility());
    }

    /** Starts the album screen as a caller would, listening for the MsOCRNet result, and picks. */
    private OCRAlbumActivity pickFromAlbum(MsOCR.Type type, Intent picked) {
        return pickFromAlbum(type, picked, "app-secret");
    }

    private OCRAlbumActivity pickFromAlbum(MsOCR.Type type, Intent picked, String appSecret) {
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The album path reports through a local broadcast with a Parcelable result, not
                // through the builder callback.
                results.add(intent.getParcelableExtra("extra_key_result"));
            }
        }, new IntentFilter("com.pelnerex.ai.ocr.standard.MsOCRNet"));
        // The extras carry the card type's value, an empty order number, the event type and the
        // server's InitData, as a caller would pass them.
        Intent start = new Intent(host, OCRAlbumActivity.class).putExtra("type", type.getValue())
                .putExtra("order_num", "").putExtra("event_type", "11111")
                .putExtra("key_init_data", new InitData(baseUrl, "app-key", appSecret, server.publicKey()));
        OCRAlbumActivity album = Robolectric.buildActivity(OCRAlbumActivity.class, start).setup().get();
        // The album asks for a picture with ACTION_PICK for a result; receiveResult answers that
        // request.
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A null pick is answered as RESULT_CANCELED, the path albumCancel relies on.
        shadowOf(album).receiveResult(pick, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
        return album;
    }

    @Test
    public void albumPicture_isCroppedUploadedAndAnswered() throws Exception {
        File picture = new File(host.getCacheDir(), "card.jpg");
        // A 600x400 blue JPEG at quality 90 in the cache dir serves as the picked card photo.
        Bitmap card = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            card.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        OCRAlbumActivity album = pickFromAlbum(MsOCR.Type.ID_CARD_BACK, new Intent().setData(Uri.fromFile(picture)));

        // After the pick the album opens MsOCRNetActivity showing the crop view.
        Intent crop = shadowOf(album).getNextStartedActivity();
        assertEquals(MsOCRNetActivity.class.getName(), crop.getComponent().getClassName());
        MsOCRNetActivity scan = Robolectric.buildActivity(MsOCRNetActivity.class, crop).setup().get();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.cropView).getVisibility());
        // Rotating once before confirming checks that a rotated crop is still uploaded and
        // answered.
        scan.findViewById(R.id.imgSelectRotate).performClick();
        scan.findViewById(R.id.imgSelectOk).performClick();
        awaitResult();

        IdCardBackResponse response = (IdCardBackResponse) results.get(0);
        assertEquals(1000, response.getCode());
        // The server answers an empty validity; the 1000 code shows the back-side upload
        // succeeded.
        assertEquals("", response.getData().getValidity());
    }

    /** The server refuses the init: the picture stays in the crop view, so the user can confirm again. */
    @Test
    public void refusedAlbumPicture_staysInTheCropView() throws Exception {
        File picture = new File(host.getCacheDir(), "card.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        OCRAlbumActivity album = pickFromAlbum(MsOCR.Type.ID_CARD_FRONT, new Intent().setData(Uri.fromFile(picture)), "not-the-secret");
        MsOCRNetActivity scan = Robolectric.buildActivity(MsOCRNetActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        scan.findViewById(R.id.imgSelectOk).performClick();
        until("the failure toast", () -> "识别失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(results.isEmpty());
        // The crop view stays up and the shutter stays hidden, so the same picture can be
        // confirmed again.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.cropView).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.imgTakePhoto).getVisibility());
    }

    @Test
    public void albumCancel_reaches1100OnTheNetAction() {
        pickFromAlbum(MsOCR.Type.BANK_CARD, null);
        // The cancel is answered through a posted broadcast, so the looper must idle first.
        shadowOf(Looper.getMainLooper()).idle();

        // A cancelled bank-card pick still answers with a BankCardResponse, code 1100.
        assertEquals(1100, ((BankCardResponse) results.get(0)).getCode());
    }
}
