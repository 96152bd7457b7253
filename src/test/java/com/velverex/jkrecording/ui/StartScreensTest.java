/*
 * Starts the app from its launch intent, signs in with the code the backend sent, switches the
 * main screen's tabs, and walks a reserved product through each routing step and then through the
 * video record with its queue and room. start keeps every ActivityController in opened, and close
 * tears down the screens still alive after each test, then closes what stops holds in reverse
 * order. realName, face and risk write the account's records straight through the API or the
 * questionnaire's submit address, so that between taps the home tab finds the account in its next
 * state. Screens started by a screen are reached through started or follow, which consume the
 * started intent and check its class.
 */
package com.velverex.jkrecording.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pelnerex.ai.commonlib.ChatConfig;
import com.pelnerex.ai.doublerecordapi.socket.ChatSocketManager;
import com.pelnerex.ai.doublerecordapi.ui.activity.QueueActivity;
import com.pelnerex.santilib.ChatManagerSDK;
import com.pelnerex.santilib.ui.activity.RecordVideoActivity;
import com.velverex.jkrecording.App;
import com.velverex.jkrecording.Constant;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.ui.activity.AgreementActivity;
import com.velverex.jkrecording.ui.activity.IdentityVerifyActivity;
import com.velverex.jkrecording.ui.activity.LiveCheckActivity;
import com.velverex.jkrecording.ui.activity.LoginActivity;
import com.velverex.jkrecording.ui.activity.RiskActivity;
import com.velverex.jkrecording.ui.activity.VideoActivity;
import com.velverex.jkrecording.ui.fragment.BaseInfoFragment;
import com.velverex.jkrecording.ui.fragment.Fragment2;
import com.velverex.jkrecording.ui.fragment.ProductFragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.priladex.manager.service.MeetingManager;
import me.yokeyword.fragmentation.SupportFragment;
import robolectric.ShadowSettingStrings;
import robolectric.ShadowTransformedBitmap;
import robolectric.ShadowYuvImage;
import servers.AgentClient;
import servers.ChatBackend;
import servers.QueueServer;
import servers.RoomAgent;
import servers.RoomServer;

/**
 * The app's start and its joined flows: sign-in from the launcher, the main screen's tabs, the home
 * tab's routing by process code, and the video double-record through the queue and the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSettingStrings.class, ShadowYuvImage.class, ShadowTransformedBitmap.class})
public class StartScreensTest extends ScreenHarness {

    // Every screen built through start, kept so that close can end the ones still open.
    private final List<ActivityController<?>> opened = new ArrayList<>();
    // Servers and singletons that the video test brings up, each closed in close.
    private final List<AutoCloseable> stops = new ArrayList<>();

    @After
    public void close() throws Exception {
        for (ActivityController<?> controller : opened) {
            // Screens the app has already destroyed are skipped; the others go through pause, stop
            // and destroy.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // the last started stops first
        for (int i = stops.size() - 1; i >= 0; i--) {
            stops.get(i).close();
        }
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // Unlike the harness's open, this keeps the controller, both for close and for tests that
        // pause and resume the screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle();
        return controller;
    }

    /** Opens the screen that this one started last, as Android would. */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        return start(type, started(from, type)).get();
    }

    private static Intent started(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row see two
        // different starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A missing intent is compared as null, so the failure names the expected class instead of
        // throwing on a null component.
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** The app as the launcher starts it, with a code sent to the phone. */
    private LoginActivity launch(String phone) {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so this also checks that LoginActivity is the
        // launcher screen.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, intent).get();
        type(login, R.id.et_phone, phone);
        // The send button asks the backend for a code; the toast shows that it was accepted.
        click(login, R.id.tv_send);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        return login;
    }

    private static void logIn(LoginActivity login, String code) {
        type(login, R.id.et_code, code);
        ((TextView) login.findViewById(R.id.cb)).performClick();
        find(login.findViewById(R.id.base_fl_view), Button.class).performClick();
        idle();
    }

    @Test
    public void signInWithTheSentCodeOpensTheMainScreen() {
        LoginActivity login = launch("13900000041");
        // backend.code gives the code the backend sent to this number.
        logIn(login, backend.code("13900000041"));
        MainActivity main = next(login, MainActivity.class);
        // The login screen closes, the sign-in flag is stored, and the main screen greets the
        // number once its data arrives.
        assertTrue(login.isFinishing());
        assertTrue(App.getSp().getBoolean("isLogin", false));
        // the kept token opens the investor's data
        until(() -> text(main, R.id.tv_name).equals("13900000041, 您好!"));
        assertTrue(text(main, R.id.tv_phone).startsWith("上次登录"));
    }

    @Test
    public void aWrongCodeIsRefused() {
        LoginActivity login = launch("13900000042");
        // Any code but the sent one: if the sent code is "000000" the test types "000001",
        // otherwise "000000".
        logIn(login, backend.code("13900000042").equals("000000") ? "000001" : "000000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theAgreementOpensFromTheLoginScreen() {
        LoginActivity login = launch("13900000043");
        click(login, R.id.tv_agreement);
        AgreementActivity agreement = next(login, AgreementActivity.class);
        assertEquals("用户服务及隐私协议", text(agreement, R.id.title));
        assertEquals(Constant.AGREEMENT, shadowOf((android.webkit.WebView) agreement.findViewById(R.id.wvjb_webview)).getLastLoadedUrl());
    }

    @Test
    public void theThreeTabsSwitch() {
        signIn("13900000044");
        MainActivity main = start(MainActivity.class, new Intent()).get();
        ViewGroup tabs = main.findViewById(R.id.tab);
        // The tab bar holds three tabs, and each tap must show its own fragment and hide the other
        // two.
        assertEquals(3, tabs.getChildCount());
        assertShown(main, BaseInfoFragment.class);
        tabs.getChildAt(1).performClick();
        idle();
        assertShown(main, ProductFragment.class);
        tabs.getChildAt(2).performClick();
        idle();
        assertShown(main, Fragment2.class);
        tabs.getChildAt(0).performClick();
        idle();
        assertShown(main, BaseInfoFragment.class);
    }

    private static void assertShown(MainActivity main, Class<? extends SupportFragment> shown) {
        for (Class<? extends SupportFragment> tab : List.of(BaseInfoFragment.class, ProductFragment.class, Fragment2.class)) {
            // A tab is hidden exactly when it is not the expected one; the message names the tab
            // that failed.
            assertEquals(tab.getSimpleName(), tab != shown, main.findFragment(tab).isHidden());
        }
    }

    @Test
    public void aProductRoutesByTheProcessCode() throws Exception {
        signIn("13900000045");
        ActivityController<MainActivity> controller = start(MainActivity.class, new Intent());
        MainActivity main = controller.get();

        // The first tap shows the real-name dialog and, once it is confirmed, starts
        // IdentityVerifyActivity with "risk" false; the default of true makes a missing extra
        // fail.
        tapProduct(main, "个人实名认证");
        assertFalse(started(main, IdentityVerifyActivity.class).getBooleanExtra("risk", true));
        // With the real-name record saved, the same dialog now leads to the face check, and with
        // the face record saved, to the risk questionnaire.
        realName();
        tapProduct(main, "个人实名认证");
        started(main, LiveCheckActivity.class);
        face();
        tapProduct(main, "风险测评");
        started(main, RiskActivity.class);
        // back from the questionnaire: the home tab reads the user again
        risk(1);
        // Pausing and resuming makes the home tab reload the user, so the new risk level counts at
        // the next tap.
        controller.pause().resume();
        // After answering 1 throughout, the product does not match and the questionnaire opens
        // again; after answering 5, no dialog shows and the video screen starts with the product's
        // JSON, id 1.
        tapProduct(main, "产品与风险偏好不匹配");
        started(main, RiskActivity.class);
        risk(5);
        controller.pause().resume();
        tapProduct(main, null);
        assertTrue(started(main, VideoActivity.class).getStringExtra("product").contains("\"id\":1"));
    }

    /** Taps the first reserved product; confirms the dialog titled so, if one is expected. */
    private static void tapProduct(MainActivity main, String dialogTitle) {
        RecyclerView list = main.findFragment(BaseInfoFragment.class).getView().findViewById(R.id.recycler);
        // Waits until the list holds more than one row, which means the reserved products have
        // loaded.
        until(() -> list.getAdapter().getItemCount() > 1);
        row(list, 0).performClick();
        idle();
        if (dialogTitle != null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(dialogTitle, ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
            dialog.findViewById(R.id.yes).performClick();
            idle();
        }
    }

    private String upload() throws Exception {
        // Each call uploads the bundled product.png again as "card.png" and returns a new server
        // id.
        try (InputStream in = servers.AppBackend.class.getResourceAsStream("appbackend/product.png")) {
            RequestBody png = RequestBody.create(MediaType.parse("image/png"), in.readAllBytes());
            return api.uploadFile(MultipartBody.Part.createFormData("file", "card.png", png))
                    .blockingFirst().getResult().getImageServerId();
        }
    }

    /** The real-name record as NameAuthorationActivity saves it. */
    private void realName() throws Exception {
        JsonObject ocr = new JsonObject();
        ocr.addProperty("name", "张三");
        ocr.addProperty("idNumber", "110101199003071234");
        ocr.addProperty("validity", "2015.03.12至2035.03.12");
        ocr.addProperty("address", "北京市东城区景山前街4号");
        ocr.addProperty("gender", "男");
        // Front and back get separate uploads, so each side has its own server id.
        ocr.addProperty("frontImageServerId", upload());
        ocr.addProperty("backImageServerId", upload());
        assertTrue(api.saveOcr(json(ocr)).blockingFirst().isSuccess());
    }

    /** The face record as LiveCheckActivity saves it. */
    private void face() throws Exception {
        JsonObject face = new JsonObject();
        face.addProperty("faceRecognitionImageServerId", upload());
        assertTrue(api.saveFace(json(face)).blockingFirst().isSuccess());
    }

    /** The risk questionnaire answered with this level throughout, as RiskActivity's page submits it. */
    private static void risk(int level) throws Exception {
        // Every question gets the same level, and the token ties the answers to the signed-in
        // account.
        String url = Constant.base_url + "/h5/risk/submit?token=" + App.getSp().getString("token", "")
                + "&q1=" + level + "&q2=" + level + "&q3=" + level;
        // A plain OkHttpClient submits the answers as the questionnaire's page would, and the
        // response is closed unread.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().close();
    }

    @Test
    public void theVideoFlowQueuesRecordsAndReportsTheWorkOrderDone() throws Exception {
        signIn("13900000046");
        realName();
        face();
        // Each server binds a free port through start(0) and returns that port.
        ChatBackend chat = new ChatBackend();
        // The chat base_url resource now points at the local chat server.
        ShadowSettingStrings.SETTINGS.put(R.string.base_url, "http://127.0.0.1:" + chat.start(0) + "/");
        QueueServer queue = new QueueServer(chat);
        String queueUrl = "ws://127.0.0.1:" + queue.start(0);
        Context app = RuntimeEnvironment.getApplication();
        // the room credentials that VideoActivity hands on
        String appId = app.getString(R.string.app_id), secret = app.getString(R.string.secret_key);
        // The room server checks the same app id and secret that are read from the app's
        // resources.
        RoomServer rooms = new RoomServer(appId, secret);
        String roomUri = "http://127.0.0.1:" + rooms.start(0);
        ShadowSettingStrings.SETTINGS.put(R.string.server_uri, roomUri);
        // The queue socket address is the queue server's address plus "/queue/", with no token
        // kept from an earlier test.
        ChatConfig.MSXFCHAT_SOCKET_IP = queueUrl + "/queue/";
        ChatConfig.TOKEN = null;
        // close runs these in reverse, so the settings are cleared first, then the two SDKs are
        // released, and the room, queue and chat servers are stopped last.
        stops.add(chat::stop);
        stops.add(queue::stop);
        stops.add(rooms::stop);
        stops.add(ChatSocketManager.getInstance()::release);
        stops.add(ChatManagerSDK.getInstance()::release);
        stops.add(ShadowSettingStrings.SETTINGS::clear);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RESTART_PACKAGES, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE);

        // as the home tab starts it for a matching product
        VideoActivity video = start(VideoActivity.class, new Intent().putExtra("product",
                "{\"id\":2,\"productName\":\"价值精选二号私募基金\",\"recordStatus\":0}")).get();
        // The button starts the queue screen only after asynchronous work; peek leaves the intent
        // in place so it can be kept for the result.
        click(video, R.id.button);
        until(() -> shadowOf(video).peekNextStartedActivity() != null);
        Intent toQueue = shadowOf(video).peekNextStartedActivity();
        QueueActivity waiting = follow(video, QueueActivity.class);

        // One customer waits in the queue before the agent connects and takes it.
        until(() -> queue.queueSize() == 1);
        AgentClient agent = AgentClient.connect(queueUrl, "agent7");
        JsonObject customer = agent.take();
        // The queue entry carries the ID number from realName as userId and the product name from
        // the intent.
        assertEquals("110101199003071234", customer.get("userId").getAsString());
        assertEquals("价值精选二号私募基金", customer.get("productName").getAsString());
        // Answering returns the room's channelId, and the queue screen then finishes.
        String room = agent.answer().get("channelId").getAsString();
        until(waiting::isFinishing);
        agent.closeBlocking();
        assertEquals(Activity.RESULT_OK, shadowOf(waiting).getResultCode());
        // The queue screen's result is handed to the video screen by hand, together with the
        // intent the queue screen was started with.
        shadowOf(video).receiveResult(toQueue, Activity.RESULT_OK, shadowOf(waiting).getResultIntent());
        idle();

        // the session, which the agent ends
        Intent toSession = shadowOf(video).peekNextStartedActivity();
        RecordVideoActivity session = follow(video, RecordVideoActivity.class);
        // The session gets the room server's address and the room the agent answered with.
        assertEquals(roomUri, session.getIntent().getStringExtra("serverURI"));
        assertEquals(room, session.getIntent().getStringExtra("roomId"));
        until(MeetingManager.getInstance()::isMeetingInit); // in the room
        // A second member joins the same room with the same credentials, and the app sees it with
        // the user data "seat".
        RoomAgent seat = new RoomAgent(roomUri, "seat-1", appId, secret);
        seat.join(room);
        until(() -> MeetingManager.getInstance().getMeetingUsers().stream().anyMatch(user -> "seat".equals(user.getUserData())));
        // The stopApp command ends the call, and the app shows the end-of-call dialog.
        seat.send("{\"cmd\":\"stopApp\"}");
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ended = ShadowDialog.getLatestDialog();
        assertEquals("通话结束", ((TextView) ended.findViewById(com.pelnerex.santilib.R.id.sdk_title_view)).getText().toString());
        // Confirming the dialog finishes the session, whose result is then passed back to the
        // video screen as before.
        ended.findViewById(com.pelnerex.santilib.R.id.sdk_btn_single_confirm).performClick();
        seat.leave();
        assertTrue(session.isFinishing());
        shadowOf(video).receiveResult(toSession, shadowOf(session).getResultCode(), shadowOf(session).getResultIntent());
        assertEquals("认证结束", text(video, R.id.tv1));

        // Before the last tap the product is still not recorded; the finishing tap reports the
        // work order done, and the status then reads 1.
        assertEquals(0, recordStatusOfProduct2());
        click(video, R.id.button);
        until(video::isFinishing);
        // the work order is reported done: the product counts as recorded
        assertEquals(1, recordStatusOfProduct2());
    }

    private int recordStatusOfProduct2() {
        // Entry 1 on the first page of ten reserved products is taken to be product 2, the one
        // recorded.
        return api.reserveInformation(1, 10).blockingFirst().getResult().getData().get(1).getRecordStatus();
    }
}
