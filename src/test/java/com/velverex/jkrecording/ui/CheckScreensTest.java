/*
 * Signs each test in through the harness, then drives one flow: the real-name scan, the face
 * check, and the product and "me" tabs, each tab hosted alone in a bare AppCompatActivity by host.
 * After a tap, next takes the intent the screen started, fails unless it names the expected class,
 * and opens that screen, so the assertions follow the user's path. The two check tests pass when
 * the flow stops: the scan screen finishes at once, and the face screen starts nothing further.
 */
package com.velverex.jkrecording.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnerex.ai.finance.solrevan.SolreVanActivity;
import com.pelnerex.ai.finance.solrevan.model.SolreVanResponse;
import com.pelnerex.ai.ocr.standard.MsOCR;
import com.pelnerex.ai.ocr.standard.MsOCRActivity;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.ui.activity.IdentityVerifyActivity;
import com.velverex.jkrecording.ui.activity.LiveCheckActivity;
import com.velverex.jkrecording.ui.activity.v2.AssetActivity;
import com.velverex.jkrecording.ui.activity.v2.InverstActivity;
import com.velverex.jkrecording.ui.activity.v2.MyInvestActivity;
import com.velverex.jkrecording.ui.activity.v2.ProfitActivity;
import com.velverex.jkrecording.ui.activity.v3.MySignActivity;
import com.velverex.jkrecording.ui.activity.v3.ProductDetailActivity;
import com.velverex.jkrecording.ui.fragment.Fragment2;
import com.velverex.jkrecording.ui.fragment.ProductFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The real-name and face checks against the engine stand-ins, which refuse their licence, and the
 * product and "me" tabs of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckScreensTest extends ScreenHarness {

    @Test
    public void realNameCheckStopsAtTheRefusedScan() {
        signIn("13900000031");
        IdentityVerifyActivity screen = open(IdentityVerifyActivity.class, new Intent());
        // MsOCR takes one call in 1.5 s; its last time is kept across tests
        MsOCR.setLastLastTime(0);
        // Waits past that 1.5 s window so that the tap below is not refused as coming too soon
        // after the last call.
        SystemClock.sleep(2000);
        click(screen, R.id.iv_main);
        Activity scan = next(screen, MsOCRActivity.class);
        // The scan screen finishes as soon as it starts, and with no scan result the identity
        // screen keeps its next button disabled.
        assertTrue(scan.isFinishing());
        assertFalse(screen.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void faceCheckStopsAtTheRefusedLivenessEngine() {
        signIn("13900000032");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<String> codes = new ArrayList<>();
        LiveCheckActivity screen = open(LiveCheckActivity.class, new Intent());
        // Registered before the tap so that the result broadcast on this action by
        // SolreVanActivity is caught; each result's code is read from its "extra_key_result"
        // extra.
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(((SolreVanResponse) intent.getSerializableExtra("extra_key_result")).code);
            }
        }, new IntentFilter("com.pelnerex.ai.finance.solrevan.Detection"));
        // The start button is the first visible Button found inside base_fl_view.
        find(screen.findViewById(R.id.base_fl_view), Button.class).performClick();
        idle();
        next(screen, SolreVanActivity.class);
        // Exactly one result came back, with code "1001"; the screen then shows the failure toast
        // and starts no further screen.
        assertEquals(List.of("1001"), codes);
        assertEquals("检测失败，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void productTabListsTheFundsAndOpensOne() {
        signIn("13900000033");
        Activity host = host(new ProductFragment());
        RecyclerView list = host.findViewById(R.id.recycler);
        // Row 1 is the second of the three funds, and tapping it passes that fund's id "102" to
        // the detail screen under "key.id".
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("价值精选二号私募基金", ((TextView) row(list, 1).findViewById(R.id.tv_name)).getText().toString());
        row(list, 1).performClick();
        ProductDetailActivity detail = next(host, ProductDetailActivity.class);
        assertEquals("102", detail.getIntent().getStringExtra("key.id"));
    }

    @Test
    public void meTabOpensTheInvestorsScreens() {
        signIn("13800138000");
        Activity host = host(new Fragment2());
        // rows and screens pair by index, so both must keep the same length and order.
        int[] rows = {R.id.layout_invest_info, R.id.layout_asset, R.id.layout_sign, R.id.layout_invest, R.id.layout_profit};
        List<Class<? extends Activity>> screens = List.of(InverstActivity.class, AssetActivity.class,
                MySignActivity.class, MyInvestActivity.class, ProfitActivity.class);
        for (int i = 0; i < rows.length; i++) {
            // next consumes the intent each tap started, so every pass sees only the screen that
            // its own row opened.
            click(host, rows[i]);
            next(host, screens.get(i));
        }
    }

    /** A tab fragment in a screen of its own, as the main screen holds it. */
    private static Activity host(Fragment fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once under android.R.id.content; the idle after it
        // runs the queued main-looper work, such as the list's loaded answer.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return host;
    }
}
