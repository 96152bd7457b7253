/*
 * Starts face liveness through the public builder from a bare host and follows the activity it
 * opens: without permissions a PermissionActivity gate comes first, with them SolreVanActivity
 * opens directly. Results reach the results list through the callback and, in one test, also
 * through a local broadcast on the detection action. The theme is a shared singleton, so tearDown
 * puts it back to normal after every test, including the dark one.
 */
package com.pelnerex.ai.finance.solrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnerex.ai.finance.solrevan.model.SolreVanResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Face liveness started as the app starts it: SolreVanDetection.builder().start(activity, orderNum, callBack). */
@RunWith(RobolectricTestRunner.class)
public class SolreVanDetectionTest {
    /**
     * Order matters: the grant arrays passed to onRequestPermissionsResult line up with these
     * entries.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private final List<SolreVanResponse> results = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SolreVanTheme.INSTANCE.setNormal();
    }

    /** Starts detection from the host and returns the Activity it opened. */
    private Intent startDetection() {
        SolreVanDetection.builder().start(host, "order-1", results::add);
        // getNextStartedActivity returns the intent without launching it, so each caller builds
        // the activity it expects.
        return shadowOf(host).getNextStartedActivity();
    }

    private ActivityController<SolreVanActivity> openScreen() {
        // Granting before the start makes detection skip the permission gate and open the screen
        // directly.
        shadowOf(host.getApplication()).grantPermissions(PERMISSIONS);
        Intent screen = startDetection();
        assertEquals(SolreVanActivity.class.getName(), screen.getComponent().getClassName());
        return Robolectric.buildActivity(SolreVanActivity.class, screen).setup();
    }

    @Test
    public void deniedPermissionsReach1099() {
        Intent gate = startDetection();
        assertEquals(PermissionActivity.class.getName(), gate.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, gate).setup().get();
        // The gate asks with request code 11, the same code the test answers with below.
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);

        // One denial among three, here the camera, is enough to end with 1099.
        activity.onRequestPermissionsResult(11, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The result is posted, so the looper must idle before results is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals("1099", results.get(0).code);
        assertTrue(activity.isFinishing());
    }

    /**
     * The engine refuses in onCreate, so the screen closes with 1001 and the caller's receiver is gone
     * before anyone can leave it; the back button still answers 1100 on the result broadcast.
     */
    @Test
    public void refusedLicenceReaches1001_backButtonThenSends1100() {
        List<String> codes = new ArrayList<>();
        // Registered before the screen opens so both the 1001 from onCreate and the later 1100 are
        // caught in order.
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The response travels as a Serializable under this key on the detection action.
                codes.add(((SolreVanResponse) intent.getSerializableExtra("extra_key_result")).code);
            }
        }, new IntentFilter("com.pelnerex.ai.finance.solrevan.Detection"));
        SolreVanActivity screen = openScreen().get();
        // Idling lets the posted init failure reach the callback before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals("1001", results.get(0).code);
        assertEquals(screen.getString(R.string.ms_live_error_msg_sdk_init_fail), results.get(0).message);
        assertTrue(screen.isFinishing());

        // The screen is already finishing, yet a back click is still handled and answers on the
        // broadcast.
        screen.findViewById(R.id.imgBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("1001", "1100"), codes);
    }

    @Test
    public void darkThemeIsReadByTheScreen() {
        // Set before openScreen, because the screen is built from the theme at that point.
        SolreVanTheme.INSTANCE.setDark();
        SolreVanActivity screen = openScreen().get();

        // Dark theme hides the speaker icon and recolours the timer text.
        assertEquals(View.GONE, screen.findViewById(R.id.imgSpeaker).getVisibility());
        assertEquals(Color.parseColor("#6E88B3"), ((TextView) screen.findViewById(R.id.txtTime)).getCurrentTextColor());
    }
}
