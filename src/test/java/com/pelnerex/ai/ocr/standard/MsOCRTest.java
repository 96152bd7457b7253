/*
 * Covers on-device OCR started through MsOCR.builder(). Without permissions a PermissionActivity
 * gate opens first, and a denial ends in 1099 with no scan screen; with permissions MsOCRActivity
 * opens and, because the engine fails to initialise here, reports 1001 in the response type of the
 * requested card. startNext builds whichever activity was last started and idles the main looper
 * so results is filled before the asserts. The last test drives OCRDetection directly and checks
 * that a failed init reports INIT_FAIL and no other status.
 */
package com.pelnerex.ai.ocr.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnerex.ai.ocr.standard.detect.OCRDetection;
import com.pelnerex.ai.ocr.standard.model.BankCardResponse;
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse;
import com.pelnerex.ai.ocr.standard.model.IdCardResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** On-device OCR (MsOCR): the permission gate, the scan screen, and the engine's refusal. */
@RunWith(RobolectricTestRunner.class)
public class MsOCRTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final List<Object> results = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() {
        // MsOCR drops a call within 1.5 s of the last one; the clock restarts with each test
        MsOCR.setLastLastTime(0);
        // Two seconds is past the 1.5 s gap, so the first call of each test is not dropped.
        SystemClock.sleep(2000);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the activity that the last start asked for, and delivers its broadcasts. */
    private Activity startNext(Activity from, Class<? extends Activity> expected) {
        // Each call consumes the next started intent, so two calls in a row follow a chain of
        // starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity started = Robolectric.buildActivity(expected, intent).setup().get();
        // Idling runs posted callbacks and broadcasts, so results is filled by the time this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void idCardFront_passesThePermissionGate_thenReportsTheEngineRefusal() {
        MsOCR.builder().startIdCardOCR(host, results::add);
        PermissionActivity gate = (PermissionActivity) startNext(host, PermissionActivity.class);
        // Granting in the shadow application as well means a later permission check on the scan
        // screen also passes.
        shadowOf(host.getApplication()).grantPermissions(PERMISSIONS);
        // 0 is PERMISSION_GRANTED for all three entries.
        gate.onRequestPermissionsResult(11, PERMISSIONS, new int[]{0, 0, 0});
        Activity scan = startNext(gate, MsOCRActivity.class);

        IdCardResponse response = (IdCardResponse) results.get(0);
        assertEquals(1001, response.getCode());
        assertEquals("SDK初始化异常", response.getMsg());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void idCardBack_reportsTheEngineRefusalAsABackResponse() {
        shadowOf(host.getApplication()).grantPermissions(PERMISSIONS);
        MsOCR.builder().startIdCardBackOCR(host, results::add);
        startNext(host, MsOCRActivity.class);

        assertEquals(1, results.size());
        assertEquals(1001, ((IdCardBackResponse) results.get(0)).getCode());
    }

    @Test
    public void deniedPermission_reports1099() {
        MsOCR.builder().startIdCardBackOCR(host, results::add);
        PermissionActivity gate = (PermissionActivity) startNext(host, PermissionActivity.class);
        // -1 is PERMISSION_DENIED, here for write storage only, which is enough for 1099.
        gate.onRequestPermissionsResult(11, PERMISSIONS, new int[]{0, -1, 0});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1099, ((IdCardBackResponse) results.get(0)).getCode());
        for (Intent next; (next = shadowOf(gate).getNextStartedActivity()) != null; ) {
            assertNotEquals(MsOCRActivity.class.getName(), next.getComponent() + "");
        }
    }

    @Test
    public void bankCard_endsIn1001() {
        shadowOf(host.getApplication()).grantPermissions(PERMISSIONS);
        MsOCR.builder().startBankCardOCR(host, results::add);
        startNext(host, MsOCRActivity.class);

        BankCardResponse response = (BankCardResponse) results.get(0);
        assertEquals(1001, response.getCode());
        // Bank cards are refused on-device with 1001 and this message, not recognised.
        assertEquals("暂不支持本地银行卡识别", response.getMsg());
    }

    @Test
    public void failedEngineInit_startsNoDetection() throws InterruptedException {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<OCRDetection.Status> statuses = new ArrayList<>();
        // The callback records only the status, so the check covers every report from the
        // detection.
        OCRDetection detection = new OCRDetection(screen, (status, bitmap, data, pos) -> statuses.add(status), false);
        detection.startDet(OCRDetection.Type.ID_CARD_FRONT, 20000L, true);
        // 640*480*3/2 = 460800 bytes is a full 4:2:0 frame; the rect marks a 320x200 region of it.
        detection.onPreviewFrameYUV(new byte[640 * 480 * 3 / 2], 640, 480, new Rect(0, 0, 320, 200), 0);
        // The real sleep gives work off the main thread time to post its status; idling then
        // delivers it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one status, INIT_FAIL, means no detection result followed the failed init.
        assertEquals(Collections.singletonList(OCRDetection.Status.INIT_FAIL), statuses);
    }
}
