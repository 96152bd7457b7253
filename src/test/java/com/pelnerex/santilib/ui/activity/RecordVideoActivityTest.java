/*
 * Runs RecordVideoActivity against a local room server and chat backend, with a RoomAgent in the
 * room. The agent sends the agent-side JSON commands and reads what the session sends back. start
 * launches the activity with the extras it needs and waits for two things in order: the
 * screen-capture request that follows room success, then the agent appearing in MeetingManager.
 * Each test then issues commands and waits on the views, on the agent's inbox through heard, or on
 * the backend's step log through pointWith. Uncaught exceptions from background threads are
 * collected and fail the test in tearDown, which first ends the session and releases the
 * ChatManagerSDK singleton, then stops the servers.
 */
package com.pelnerex.santilib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static robolectric.Wait.until;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnerex.ai.commonlib.ChatConfig;
import com.pelnerex.santilib.ChatManagerSDK;
import com.pelnerex.santilib.R;
import com.pelnerex.santilib.SanTiChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import cn.priladex.manager.service.MeetingManager;
import robolectric.ShadowTransformedBitmap;
import robolectric.ShadowYuvImage;
import robolectric.Servers;
import servers.ChatBackend;
import servers.RoomAgent;
import servers.RoomServer;

/**
 * The customer's side of a session: RecordVideoActivity started with the extras QueueActivity hands
 * back, against the room server and the double-record backend stand-ins on free ports, with a
 * RoomAgent in the room as the agent who sends the session's commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowYuvImage.class, ShadowTransformedBitmap.class}) // camera frames as bitmaps on the JVM
public class RecordVideoActivityTest {
    private ChatBackend backend;
    private RoomServer rooms;
    private String serverUri, backendUrl;
    private ActivityController<RecordVideoActivity> controller;
    private RecordVideoActivity activity;
    private RoomAgent agent;
    private ShadowActivity.IntentForResult capture;
    // Synchronized because the crash handler can add from any thread while the test thread reads
    // the list.
    private final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
    // Kept so tearDown can put back the handler that was in place before this test.
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        // a fault on the session's own threads (downloads, detection, logs) fails the test
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        backend = Servers.chatBackend();
        // Read once the backend is up. Expected fileUrl values are built as this base plus
        // "files/" plus an id.
        backendUrl = ChatConfig.getBaseUrl();
        // The app id and secret match those passed to the activity and to the agent, so both may
        // join.
        rooms = new RoomServer("app-1", "secret-1");
        // start(0) takes a free port and returns it; the URI is handed to the session and to the
        // agent.
        serverUri = "http://127.0.0.1:" + rooms.start(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Points external storage at a fresh temp directory, so files under msxf from one test
        // never reach another.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sd"));
        // asked for by VideoActivity before the session starts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // Ends the session before stopping the servers, so the activity and agent do not talk to
        // closed sockets during shutdown.
        end();
        // Releases the SDK singleton so the next test's session starts without state from this
        // one.
        ChatManagerSDK.getInstance().release();
        rooms.stop();
        backend.stop();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // Asserted last, after the handler is restored, so a failure here cannot skip the cleanup
        // above.
        assertTrue("uncaught " + crashes.size() + ", first: " + (crashes.isEmpty() ? null : crashes.get(0)), crashes.isEmpty());
    }

    private void end() throws Exception {
        // Skips teardown of an activity already destroyed, which happens when a test calls end
        // itself before tearDown does.
        if (activity != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (agent != null) {
            agent.leave();
            // Cleared so a second end call, such as the one from tearDown, does nothing for the
            // agent.
            agent = null;
        }
    }

    /** Starts the session as VideoActivity does with QueueActivity's extras, then the agent joins. */
    private void start(String room, String agentId) throws Exception {
        // VideoActivity saved the reference face under <sd>/msxf/asset first
        File face = new File(Environment.getExternalStorageDirectory(), "msxf/asset/face.jpg");
        // The parent folders may not exist in the fresh temp storage, and ImageIO.write cannot
        // create them.
        face.getParentFile().mkdirs();
        // Any readable JPEG works as the reference face; this one is an 8×8 black image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", face);
        // The appId, secretKey and serverURI must match the RoomServer's credentials, or the room
        // join does not succeed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordVideoActivity.class)
                .putExtra("appId", "app-1").putExtra("serialNumber", "SN-1").putExtra("roomId", room)
                .putExtra("serverURI", serverUri).putExtra("facePath", face.getPath())
                .putExtra("idcardNumber", "110101199001011234").putExtra("idcardValidity", "20200101-20400101")
                .putExtra("merchantCode", "YOUR_MERCHANT_CODE").putExtra("secretKey", "secret-1")
                .putExtra("title", "视频认证");
        // setup() runs create, start and resume, after which the session begins joining the room
        // on its own threads.
        controller = Robolectric.buildActivity(RecordVideoActivity.class, intent).setup();
        activity = controller.get();
        // on room success the session asks to capture its own screen
        until("room success", () -> (capture = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // The agent joins only after room success, so the session is already in the room to see it
        // arrive.
        agent = new RoomAgent(serverUri, agentId, "app-1", "secret-1");
        agent.join(room);
        // Commands are sent only once the session lists a user whose userData is "seat", meaning
        // it knows the agent.
        until("the agent seen", () -> MeetingManager.getInstance().getMeetingUsers().stream()
                .anyMatch(user -> "seat".equals(user.getUserData())));
    }

    private void command(String json) throws Exception {
        agent.send(json);
    }

    /** The next text the session sends to the agent. */
    private String heard() throws InterruptedException {
        // A one-slot array lets the lambda hand the received text back out.
        String[] text = new String[1];
        until("a message to the agent", () -> {
            try {
                // Each poll waits up to 5 units inside receive; the outer until keeps polling
                // until a message arrives or until gives up.
                return (text[0] = agent.receive(5)) != null;
            } catch (InterruptedException e) {
                // The interruption is rethrown unchecked, so the wait fails rather than looping
                // on.
                throw new IllegalStateException(e);
            }
        });
        return text[0];
    }

    // Returns a step log entry whose field has exactly the given string value, waiting until one
    // has been recorded.
    private JsonObject pointWith(String field, String value) throws InterruptedException {
        JsonObject[] found = new JsonObject[1];
        until("step log " + field + "=" + value, () -> {
            // Iterates under the list's own lock, so it does not race with entries being added.
            synchronized (backend.points) {
                for (JsonObject p : backend.points) {
                    if (p.has(field) && value.equals(p.get(field).getAsString())) {
                        // The loop does not break, so when several entries match, the last one
                        // recorded is returned.
                        found[0] = p;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    // Builds an "ai" command. For example, ai("YZ000004", 2, 2, 1001) gives an aiNode with
    // atomServiceBid 1001, allowFailTimes 2, ctype 2, empty content and ccode "YZ000004". The
    // order and bid fields are always the same.
    private static String ai(String ccode, int ctype, int allowFailTimes, int atomServiceBid) {
        return "{\"cmd\":\"ai\",\"aiNode\":{\"atomServiceBid\":" + atomServiceBid + ",\"allowFailTimes\":" + allowFailTimes
                + ",\"customerSerialNumber\":\"SN-1\",\"merchantCode\":\"YOUR_MERCHANT_CODE\",\"nodeBid\":5,"
                + "\"processBid\":6,\"productBid\":7,\"norder\":1,\"corder\":2,\"ctype\":" + ctype
                + ",\"content\":\"\",\"ccode\":\"" + ccode + "\"}}";
    }

    @Test
    public void joinsTheRoomAndPublishesItsScreenWhenAllowed() throws Exception {
        start("room-1", "seat-1");
        assertEquals("视频认证", ((TextView) activity.findViewById(R.id.sdk_title_text)).getText().toString());
        // The agent's own member list shows the session's user id.
        assertTrue(agent.members().contains("client-user"));
        // The screen-capture request raised on room success uses request code 1.
        assertEquals(1, capture.requestCode);

        // A refusal only produces a toast; the request stays answerable, so the next line can
        // still grant it.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals("user denied sharing", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        until("own screen published", () -> !MeetingManager.getInstance().getScreen().getPublishedScreens().isEmpty());
        // The published screen's id is the session's user id with "_screen" appended.
        assertEquals("client-user_screen", MeetingManager.getInstance().getScreen().getPublishedScreens().get(0).getId());
        // The description JSON may be set after publishing, so it is waited for separately.
        until("screen named", () -> "{\"video_name\":\"client-screen\"}".equals(
                MeetingManager.getInstance().getScreen().getPublishedScreens().get(0).getDescription()));
    }

    @Test
    public void televiseShowsTheScriptAndStopClearsIt() throws Exception {
        start("room-2", "seat-1");
        View panel = activity.findViewById(R.id.sdk_tts);
        TextView text = activity.findViewById(R.id.sdk_tts_context);

        // Sends the script text together with order and node numbers.
        command("{\"cmd\":\"startTelevise\",\"content\":\"请确认您已阅读产品说明书\",\"norder\":1,\"nodeBid\":2,\"corder\":3}");
        until("script shown", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals("请确认您已阅读产品说明书", text.getText().toString());

        command("{\"cmd\":\"stopTelevise\"}");
        until("script cleared", () -> panel.getVisibility() == View.GONE);
        // Stopping hides the panel and also empties the text, so an old script is not shown again.
        assertEquals("", text.getText().toString());
    }

    @Test
    public void signatureIsUploadedAndItsFileSentToTheAgent() throws Exception {
        start("room-3", "seat-1");
        command("{\"cmd\":\"startSign\",\"signId\":\"sign-7\"}");
        SanTiChatManager chat = (SanTiChatManager) ChatManagerSDK.getInstance();
        // The signature dialog is owned by SanTiChatManager, not the activity, so it is reached
        // through the singleton.
        until("signature board", () -> chat.mSignDialog != null && chat.mSignDialog.isShowing());
        // The drawing board is the first child placed in the signature frame.
        View board = ((FrameLayout) chat.mSignDialog.findViewById(R.id.signature_fr)).getChildAt(0);
        // One stroke from (20,20) to (90,50), so the board has something to save.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 50, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, 50, 0));
        chat.mSignDialog.findViewById(R.id.btn_signature_ok).performClick();

        // The first message the agent hears after OK is the SignOk reply.
        JsonObject signOk = JsonParser.parseString(heard()).getAsJsonObject();
        assertEquals("SignOk", signOk.get("cmd").getAsString());
        assertEquals("sign-7", signOk.get("signId").getAsString());
        String fileId = signOk.get("fileId").getAsString();
        // url is the backend-relative path and fileUrl is the same file under the full base URL.
        assertEquals("/files/" + fileId, signOk.get("url").getAsString());
        assertEquals(backendUrl + "files/" + fileId, signOk.get("fileUrl").getAsString());
        // The backend must hold a non-empty file under the id the agent was sent.
        assertTrue(backend.files.get(fileId).length > 0);
        // The screen shows that the signature was taken.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sdk_sign_result_view).getVisibility());
    }

    @Test
    public void previewDocShowsThePdfForItsCountdownAndReportsTheEnd() throws Exception {
        // A minimal PDF body stored on the backend under id "doc-1", so the command's fileUrl can
        // be downloaded.
        backend.files.put("doc-1", "%PDF-1.4\n%%EOF\n".getBytes());
        start("room-4", "seat-1");
        command("{\"cmd\":\"previewDoc\",\"fileUrl\":\"" + backendUrl + "files/doc-1\"}");
        View pdf = activity.findViewById(R.id.pdfView);
        TextView close = activity.findViewById(R.id.btn_close_pdf);
        until("document shown", () -> pdf.getVisibility() == View.VISIBLE);
        // The view turns to landscape while the document is shown.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The document is downloaded into msxf/pdf under external storage, and it is the only file
        // there.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "msxf/pdf").list().length);

        // The close button counts down from 10. After one second it reads "9s" and cannot be
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("9s", close.getText().toString());
        assertFalse(close.isClickable());
        // After nine more seconds, ten in all, the countdown has ended and the button reads "结束阅读"
        // and can be tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("结束阅读", close.getText().toString());
        assertTrue(close.isClickable());

        // Robolectric has no PDF engine, so no page scrolls into view: the user's tap at the end
        close.performClick();
        // The exact text, including the space after the colon, is what the agent receives.
        assertEquals("{\"cmd\": \"completedPreview\"}", heard());
        assertEquals(View.GONE, pdf.getVisibility());
        // Closing the document returns the view to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void suspendShowsTheLogoInTheOwnVideo() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // The logo is an 8×8 PNG served by the backend under id "logo-1".
        backend.files.put("logo-1", png.toByteArray());
        start("room-5", "seat-1");
        cn.priladex.manager.view.T3VideoView small = activity.findViewById(R.id.sdk_small_view);

        command("{\"cmd\":\"suspend\",\"logo\":\"" + backendUrl + "files/logo-1\"}");
        // The logo is downloaded off the main thread, so the wait lasts until the small view's
        // background holds a bitmap.
        until("logo shown", () -> small.getBgImageView().getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) small.getBgImageView().getDrawable()).getBitmap());
    }

    @Test
    public void localEnginesThatRefusedTheirLicenceEndInTheStepLog() throws Exception {
        start("room-6", "seat-1");
        // business licence: each frame's detection fails until the allowed failures are used up
        command(ai("YZ000004", 2, 2, 1001));
        // The entry with failTimes "2" is the second failed frame, and 2 is the allowed count
        // given in the command.
        JsonObject second = pointWith("failTimes", "2");
        assertEquals("失败", second.get("failReason").getAsString());
        // The remaining fields echo the command's atomServiceBid and merchantCode.
        assertEquals("2", second.get("result").getAsString());
        assertEquals("1001", second.get("atomServiceBid").getAsString());
        assertEquals("YOUR_MERCHANT_CODE", second.get("merchantCode").getAsString());

        // ID card: the step is armed and frames go to the detector, which refused its licence when
        // the session started and so reads nothing; the agent's next step ends it. (The prompt is
        // not waited for: that refusal also closes the mask 1 s later, which can come after it.)
        command(ai("YZ000008", 2, 3, 1001));
        // The ID card command sets isDetectIdCard once the step is armed.
        until("card step", () -> activity.isDetectIdCard);
        // A non-null rect on the detector shows that frames are reaching it.
        until("frames to the detector",
                () -> ((com.pelnerex.ai.selfai.impls.OCRDetection) activity.mDetectIdCard).rect != null);
        // Any next command from the agent ends the armed step; here it is a televise command.
        command("{\"cmd\":\"startTelevise\",\"content\":\"下一步\"}");
        // Ending the step clears the flag and sets draw mode 1 of the mask back to 0.
        until("card step ended", () -> !activity.isDetectIdCard && activity.mMaskView.getMODE_DRAW(1) == 0);
    }

    @Test
    public void globalFaceCheckPromptsTheAgentAndLogsTheMisses() throws Exception {
        start("room-7", "seat-1");
        // A global check with one component, cid "1006" and crepeatC 3.
        command("{\"cmd\":\"globalAi\",\"aiNode\":{\"componentg\":[{\"ccode\":\"YZ000007\",\"cid\":\"1006\",\"ctype\":2,"
                + "\"crepeatC\":3}],\"processBid\":6,\"productBid\":7,\"norder\":1,\"nodeBid\":5,\"corder\":2}}");
        // the face engine holds no licence and finds no face: the first frame misses
        until("face prompt", () -> activity.mMaskView.getMODE_DRAW(0) != 0);
        activity.mFaceInsideTask.run(); // the 2.5 s tick re-arms the check
        // After the tick, the agent is asked to prompt the user to keep the face in the frame.
        assertEquals("请提示用户人脸保持在框内", heard());

        // the next step flushes the misses counted so far
        command("{\"cmd\":\"startTelevise\",\"content\":\"下一步\"}");
        // The misses are logged with this failReason only when the next step arrives.
        JsonObject log = pointWith("failReason", "人脸在框检测失败");
        assertEquals("1006", log.get("atomServiceBid").getAsString());
        // The isGlobal flag tells global-check entries apart from those of a single step.
        assertEquals("true", log.get("isGlobal").getAsString());
    }

    @Test
    public void spokenAnswerIsRecordedPostedAndItsResultSent() throws Exception {
        start("room-8", "seat-1");
        // Speech step: ctype 1, three failures allowed, atomServiceBid 1000.
        command(ai("YZ000002", 1, 3, 1000));
        // three seconds of the microphone, then the WAV goes to the backend, which hears no answer
        assertEquals("识别失败", heard());
        assertEquals("识别失败", ShadowToast.getTextOfLatestToast());
        // Exactly one recognition request was posted for this step.
        assertEquals(1, backend.ocrs.size());
        // The form carries the sample rate and codec as these coded values.
        assertEquals("1", backend.ocrs.get(0).get("data[sampleRate]"));
        assertEquals("2", backend.ocrs.get(0).get("data[codec]"));
        byte[] wav = backend.files.get(backend.ocrs.get(0).get("fileId"));
        // The uploaded bytes start with a WAV "RIFF" header.
        assertEquals("RIFF", new String(wav, 0, 4));
        // Bytes 24 to 26 are read little-endian as the header's sample rate, which must be 16000.
        assertEquals(16000, (wav[24] & 0xff) | (wav[25] & 0xff) << 8 | (wav[26] & 0xff) << 16);
        // The file must be longer than the 44-byte header plus 64000 data bytes, that is, more
        // than 64044 bytes.
        assertTrue(wav.length > 44 + 2 * 32000);
        // The step log records the failure under bid 1000, with an empty result after "结果：".
        assertEquals("识别失败, 结果：", pointWith("atomServiceBid", "1000").get("failReason").getAsString());
    }

    @Test
    public void typedTextReachesThisSessionsAgentAlsoInASecondSession() throws Exception {
        start("room-9", "seat-1");
        activity.findViewById(R.id.sdk_send_view).performClick();
        // An empty box is refused with a toast and nothing is sent.
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.sdk_edit_view)).setText("您好");
        activity.findViewById(R.id.sdk_send_view).performClick();
        assertEquals("您好", heard());

        // Tears the first session and its agent down in full before a second session starts in the
        // same process.
        end();
        // A new room and a different agent id show that text follows the current session's agent.
        start("room-10", "seat-2");
        ((TextView) activity.findViewById(R.id.sdk_edit_view)).setText("再见");
        activity.findViewById(R.id.sdk_send_view).performClick();
        // If the second session still sent to the first agent, this wait would time out.
        assertEquals("再见", heard());
    }

    @Test
    public void sharedScreenTurnsToLandscapeAndBack() throws Exception {
        start("room-11", "seat-1");
        View share = activity.findViewById(R.id.sdk_remote_share_view);
        command("{\"cmd\":\"screenStart\",\"uid\":\"7\"}");
        // The shared screen view is shown when screenStart arrives.
        until("shared screen shown", () -> share.getVisibility() == View.VISIBLE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The shared view plays the agent's stream, so its user id is the agent's id.
        assertEquals("seat-1", ((cn.priladex.manager.view.T3VideoView) share).getVideoParams().getUserId());
        // The video callback is switched off while a screen is shared and back on once sharing
        // stops.
        assertFalse(((SanTiChatManager) ChatManagerSDK.getInstance()).isVideoCallback);

        command("{\"cmd\":\"screenStop\"}");
        until("shared screen gone", () -> share.getVisibility() == View.GONE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(((SanTiChatManager) ChatManagerSDK.getInstance()).isVideoCallback);
    }

    @Test
    public void stopAppEndsTheCallWithItsDialog() throws Exception {
        start("room-12", "seat-1");
        command("{\"cmd\":\"stopApp\"}");
        // The dialog is shown after the command arrives on another thread, so it is waited for.
        until("end dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("通话结束", ((TextView) dialog.findViewById(R.id.sdk_title_view)).getText().toString());
        // The single confirm button on the call-ended dialog closes the screen.
        dialog.findViewById(R.id.sdk_btn_single_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userExitAsksFirst() throws Exception {
        start("room-13", "seat-1");
        // The back key does not leave at once; it opens the exit confirmation first.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sdk_confirm_exit),
                ((TextView) dialog.findViewById(R.id.sdk_title_view)).getText().toString());
        // the labels are swapped on purpose: "取消" answers as confirm and keeps the call
        TextView stay = dialog.findViewById(R.id.sdk_btn_ok);
        assertEquals("取消", stay.getText().toString());
        stay.performClick();
        // Pressing the button labelled "取消" keeps the session open.
        assertFalse(activity.isFinishing());

        // The title bar's left button opens the same confirmation.
        activity.findViewById(R.id.sdk_title_left_img_btn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sdk_btn_cancel).performClick();
        // The cancel button is the one that leaves the session.
        assertTrue(activity.isFinishing());
    }
}
