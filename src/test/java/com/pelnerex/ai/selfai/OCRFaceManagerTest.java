/*
 * Drives OCRFaceManager's two entry points from a Robolectric host activity that has been granted
 * the camera and storage permissions. Each call must start its module's screen. openNext builds
 * that screen from the same intent and runs it until the main looper is idle. After that, the
 * callback passed in must hold one response with code 1001. The face liveness check runs first,
 * and the clock is moved on before the ID card call because MsOCR limits how often it may be
 * called.
 */
package com.pelnerex.ai.selfai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.pelnerex.ai.finance.solrevan.SolreVanActivity;
import com.pelnerex.ai.finance.solrevan.model.SolreVanResponse;
import com.pelnerex.ai.ocr.standard.MsOCR;
import com.pelnerex.ai.ocr.standard.MsOCRActivity;
import com.pelnerex.ai.ocr.standard.model.IdCardResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The manager's entry points hand over to the liveness and OCR modules, whose results reach its callers. */
@RunWith(RobolectricTestRunner.class)
public class OCRFaceManagerTest {

    /** Opens the screen that the host was last asked to start. */
    private static void openNext(Activity host, Class<? extends Activity> expected) {
        // Takes the newest intent the host started, so this must follow the call that starts the
        // screen.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building the target screen from the captured intent gives it the same extras the manager
        // packed. setup() carries it through create, start and resume.
        Robolectric.buildActivity(expected, intent).setup();
        // Runs any work the screen posted, so its result callback has fired before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faceLivenessAndIdCardOcrReportTheirEnginesRefusal() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        List<SolreVanResponse> faces = new ArrayList<>();
        // All optional arguments are null and only the order number is given. Responses are
        // collected in a list so the test can read the first one.
        OCRFaceManager.startFaceLive(host, null, null, null, null, "order-1", null, faces::add);
        openNext(host, SolreVanActivity.class);
        // The face engine refuses, and the refusal arrives as a response with code "1001" rather
        // than as an exception.
        assertEquals("1001", faces.get(0).code);

        // MsOCR takes one call per 1.5 s
        MsOCR.setLastLastTime(0);
        // Waits 2000 ms, which is more than the 1500 ms gap that MsOCR requires between calls.
        SystemClock.sleep(2000);
        List<IdCardResponse> cards = new ArrayList<>();
        OCRFaceManager.startIdCard(host, cards::add);
        openNext(host, MsOCRActivity.class);
        // The ID card result carries the same refusal code, but here it is an int from getCode().
        assertEquals(1001, cards.get(0).getCode());
    }
}
