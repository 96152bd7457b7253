/*
 * Drives the queue screen end to end under Robolectric. Each test starts a fresh chat backend and
 * queue server, points the static socket address in ChatConfig at the queue server, launches the
 * screen with a filled-in GlobalModel and checks the result it hands back. The Caller subclass
 * captures that result on the first finish(), and the tests wait on screen text, queue size or the
 * backend's recorded requests before reading it. The socket address and the ChatSocketManager
 * singleton are process-wide, so stopServers must release the socket and restore the saved address
 * before the next test runs.
 */
package com.pelnerex.ai.doublerecordapi.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static robolectric.Wait.until;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnerex.ai.commonlib.ChatConfig;
import com.pelnerex.ai.doublerecordapi.R;
import com.pelnerex.ai.doublerecordapi.model.GlobalModel;
import com.pelnerex.ai.doublerecordapi.socket.ChatSocketManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import robolectric.Servers;
import servers.AgentClient;
import servers.ChatBackend;
import servers.QueueServer;

/** The queue screen as VideoActivity starts it, against the stand-in backend and queue. */
@RunWith(RobolectricTestRunner.class)
public class QueueActivityTest {

    /** Keeps the result the screen had when it first finished: that is the one its caller gets. */
    public static class Caller extends QueueActivity {
        /**
         * Null until the screen first finishes; tests poll this field to learn the screen has
         * ended.
         */
        Integer code;
        /**
         * Result intent saved together with code; read it only once code is non-null.
         */
        Intent data;

        @Override
        public void finish() {
            // Only the first call records, so a later finish cannot replace the result the test
            // asserts on.
            if (code == null) {
                data = shadowOf(this).getResultIntent();
                code = shadowOf(this).getResultCode();
            }
            super.finish();
        }
    }

    private ChatBackend backend;
    private QueueServer queue;
    private String queueUrl;
    private ActivityController<Caller> controller;
    /**
     * Read when the test instance is built, before startServers overwrites the static, so
     * stopServers can put the original address back.
     */
    private final String socketIp = ChatConfig.MSXFCHAT_SOCKET_IP;

    @Before
    public void startServers() throws Exception {
        backend = Servers.chatBackend();
        queue = new QueueServer(backend);
        queueUrl = "ws://127.0.0.1:" + queue.start(0);
        // The screen reads this static to find its queue, so it must be set before launch; the
        // trailing path is part of the address the screen connects to.
        ChatConfig.MSXFCHAT_SOCKET_IP = queueUrl + "/queue/";
    }

    @After
    public void stopServers() throws Exception {
        if (controller != null) {
            // The screen is torn down first so its socket work stops before the singleton is
            // released and the servers shut down.
            controller.pause().stop().destroy();
        }
        ChatSocketManager.getInstance().release();
        queue.stop();
        backend.stop();
        ChatConfig.MSXFCHAT_SOCKET_IP = socketIp;
    }

    /** Filled as VideoActivity.start() fills it. */
    private static GlobalModel customer() {
        // Every required field is non-empty, so a test can blank exactly one field to reach the
        // screen's validation.
        GlobalModel m = new GlobalModel();
        m.setTitle("视频认证");
        m.setAppId("app-1");
        m.setSecretKey("secret-1");
        m.setServerURI("http://127.0.0.1:8093");
        m.setUserName("张三");
        m.setUserPhone("13800000000");
        m.setCardValidity("20200101-20400101");
        m.setAddress("北京市");
        m.setSex("1");
        m.setCardType("1");
        m.setCardNo("110101199001011234");
        m.setProductCode("P001");
        m.setProductName("稳健一号");
        m.setFacePath("/sdcard/msxf/asset/face.jpg");
        m.setMerchantCode("YOUR_MERCHANT_CODE");
        // The merchant key is filled in here so the first test can check that it never appears in
        // the request the agent receives.
        m.setMerchantKey(ChatConfig.PRIVATEKEY);
        return m;
    }

    private Caller launch(GlobalModel model) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Caller.class).putExtra("globalModel", model);
        // setup() runs create, start and resume, so the screen begins validating and queueing
        // before launch returns.
        controller = Robolectric.buildActivity(Caller.class, intent).setup();
        return controller.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Back, then the exit dialog's "确定" (the button its listener names cancel). */
    private static void leave(Caller a) {
        // Back does not finish the screen directly; it opens the exit dialog, which is then the
        // latest dialog Robolectric knows of.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.pelnerex.ai.commonlib.R.id.sdk_btn_cancel).performClick();
    }

    @Test
    public void queuedThenTakenByAnAgentReturnsTheRoom() throws Exception {
        Caller a = launch(customer());
        until("first in the queue", () -> text(a, R.id.sdk_queue_show).equals("您当前排在第 1 位"));

        // Connecting an agent takes the waiting customer; take() returns the request JSON the
        // agent received for that customer.
        AgentClient agent = AgentClient.connect(queueUrl, "agent7");
        JsonObject request = agent.take();
        assertEquals("110101199001011234", request.get("userId").getAsString());
        assertEquals("稳健一号", request.get("productName").getAsString());
        assertFalse("the signing key stays on the device", request.has("merchantKey"));
        until("calling", () -> text(a, R.id.sdk_queue_show).equals(a.getString(R.string.sdk_calling_text)));
        // While calling, the icon's background animation must be running, not just the text
        // changed.
        assertTrue(((AnimationDrawable) a.findViewById(R.id.sdk_ico_view).getBackground()).isRunning());

        // answer() returns the room JSON; its serial number and channel id must come back as
        // serialNumber and roomId, next to fields copied from the GlobalModel.
        JsonObject room = agent.answer();
        until("the result", () -> a.code != null);
        assertEquals(Activity.RESULT_OK, (int) a.code);
        assertEquals(room.get("customerSerialNumber").getAsString(), a.data.getStringExtra("serialNumber"));
        assertEquals(room.get("channelId").getAsString(), a.data.getStringExtra("roomId"));
        assertEquals("http://127.0.0.1:8093", a.data.getStringExtra("serverURI"));
        assertEquals("110101199001011234", a.data.getStringExtra("idcardNumber"));
        assertEquals("20200101-20400101", a.data.getStringExtra("idcardValidity"));
        assertEquals("/sdcard/msxf/asset/face.jpg", a.data.getStringExtra("facePath"));
        assertEquals("YOUR_MERCHANT_CODE", a.data.getStringExtra("merchantCode"));
        assertEquals("app-1", a.data.getStringExtra("appId"));
        assertEquals("secret-1", a.data.getStringExtra("secretKey"));
        assertEquals("视频认证", a.data.getStringExtra("title"));
        agent.closeBlocking();
    }

    @Test
    public void anEmptyRequiredFieldEndsWith500AndItsMessage() throws Exception {
        GlobalModel model = customer();
        // Blanking one required field is enough to stop the screen before it reaches the network.
        model.setProductName("");
        Caller a = launch(model);
        // No wait is needed: validation runs inside setup(), so code is already set when launch
        // returns, and the backend saw no token request.
        assertEquals(Activity.RESULT_CANCELED, (int) a.code);
        assertEquals(500, a.data.getIntExtra("code", 0));
        assertEquals("产品名称不能为空", a.data.getStringExtra("msg"));
        assertTrue("no token was asked for", backend.tokens.isEmpty());
    }

    @Test
    public void leavingTheQueueTakesTheCustomerOut() throws Exception {
        Caller a = launch(customer());
        // Leaving is only meaningful once the server holds the customer, so the test waits for a
        // queue size of one.
        until("queued", () -> queue.queueSize() == 1);
        leave(a);
        assertEquals(Activity.RESULT_CANCELED, (int) a.code);
        assertEquals("正常退出", a.data.getStringExtra("msg"));
        until("out of the queue", () -> queue.queueSize() == 0);
    }

    @Test
    public void hangingUpWhileCalledCancelsTheAgentsCall() throws Exception {
        Caller a = launch(customer());
        until("queued", () -> queue.queueSize() == 1);
        AgentClient agent = AgentClient.connect(queueUrl, "agent7");
        assertNotNull(agent.take());
        until("calling", () -> text(a, R.id.sdk_queue_show).equals(a.getString(R.string.sdk_calling_text)));

        // Leaving while being called cancels the call instead of just leaving the queue, so the
        // result code is 200 rather than RESULT_CANCELED.
        leave(a);
        until("the result", () -> a.code != null);
        assertEquals(200, a.data.getIntExtra("code", 0));
        assertEquals("取消成功", a.data.getStringExtra("msg"));
        // The backend's first recorded cancel must name the agent that took the call.
        assertEquals("agent7", backend.cancels.get(0).get("seatAccountNumber").getAsString());
        assertNotNull("the agent is told", agent.next("cancel"));
        agent.closeBlocking();
    }

    @Test
    public void reconnectsStopAfterFiveAttempts() throws Exception {
        Caller a = launch(customer());
        until("queued", () -> queue.queueSize() == 1);
        // With the queue server gone, every reconnect attempt from here on fails.
        queue.stop();
        // each heartbeat check finds the socket closed and reconnects, until the limit ends the queue;
        // the next check is posted once the attempt has failed
        ShadowLooper main = shadowOf(getMainLooper());
        // Each round advances the main looper three seconds so the next heartbeat check runs; the
        // loop ends when the screen sets a result, bounded by 20 seconds of real time.
        for (long end = System.currentTimeMillis() + 20_000; a.code == null; main.idleFor(Duration.ofSeconds(3))) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A positive next scheduled time means a failed attempt has posted the next check, so
            // advancing the clock is not done too early.
            until("the next check", () -> main.getNextScheduledTaskTime().toMillis() > 0);
        }
        assertEquals(Activity.RESULT_CANCELED, (int) a.code);
        assertEquals("取消", a.data.getStringExtra("msg"));
    }
}
