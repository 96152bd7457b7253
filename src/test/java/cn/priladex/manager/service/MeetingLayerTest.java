/*
 * Drives the meeting layer's engine start and room setup under Robolectric against a local room
 * server. It checks each result from two sides: the client's views and managers, and a second
 * member joined through RoomAgent. Engine, setup and auto-setup callbacks are recorded as strings
 * in heard, and the tests wait on them with until. Each test starts its own server and activity.
 * tearDown disposes the manager singleton and stops the server, so no engine is left working for
 * the next test.
 */
package cn.priladex.manager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static robolectric.Wait.until;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.priladex.avd.MAnnotationInternal;
import cn.priladex.avd.MWhiteboard;
import cn.priladex.avd.Room;
import cn.priladex.avd.WhiteboardView;
import cn.priladex.manager.bean.CommonBean;
import cn.priladex.manager.view.T3VideoView;
import servers.RoomAgent;
import servers.RoomServer;

/**
 * The meeting layer's jobs, started the way SanTiChatManager starts them, against the room server
 * stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingLayerTest {
    private RoomServer server;
    private String serverUri;
    private Activity activity;
    private T3VideoView big, small;
    /**
     * Synchronized because the wait's condition reads the list while callbacks add to it.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = new RoomServer("app", "secret");
        // start(0) binds any free port and returns it, and that port forms the URI used by the
        // engine and by every agent.
        serverUri = "http://127.0.0.1:" + server.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The manager is a singleton; left undisposed, its engine would stay working and the next
        // test's enterRoom would skip startEngine.
        AVDManager.getInstance().dispose();
        server.stop();
    }

    private void startEngine() {
        // Authenticates with the same app and secret the server was created with.
        AVDManager.getInstance()
                .AVDAuthentication(new Setting.AVDAuthentication(serverUri, "app", "secret"))
                .setOption(new Setting.AVDOption(true, true, true, true, true, CommonBean.LogParams.verbose,
                        CommonBean.Resolution.MIDDLE, CommonBean.VideoCodec.H264));
        // Each outcome becomes one heard entry, and the error entry contains the word error so a
        // pending hear stops on it.
        AVDManager.getInstance().initAVDEngine(activity, new AVDManager.InitAVDEngineListener() {
            @Override
            public void success() {
                heard.add("engine");
            }

            @Override
            public void error(String msg) {
                heard.add("engine error " + msg);
            }
        });
    }

    /** As SanTiChatManager.startLogin and enterRoom: the big view is tagged with the own user. */
    private void enterRoom(String roomId) throws InterruptedException {
        // The engine start is skipped when it is already working, so only a test's first enterRoom
        // waits for engine.
        if (!EngineConfigure.getInstance().isWorking()) {
            startEngine();
            hear("engine");
        }
        big = new T3VideoView(activity);
        small = new T3VideoView(activity);
        // Only the big view gets the own user's params, so the own camera goes to it and the small
        // view stays free for a remote member.
        big.setVideoParams(new MeetingManager.VideoParams("client-user", "client-user"));
        final List<T3VideoView> views = new ArrayList<>(Arrays.asList(big, small));
        AVDManager.getInstance().init(activity, new RoomManager.RoomParams(roomId, "client-user", "client-user"),
                new AVDManager.AVDSetupListener() {
                    @Override
                    public void success() {
                        heard.add("setup");
                        // Renders, screen and auto setup start only inside the setup success
                        // callback. The auto error callback records nothing, so a failing auto
                        // setup shows as a timed-out wait for auto rather than as an error.
                        AVDManager.getInstance().setVideoRenders(views).keepScreenOn(activity)
                                .setup4Auto(new MeetingManager.SetupCallback() {
                                    @Override
                                    public void error(String code) {
                                    }

                                    @Override
                                    public void success(String ts) {
                                        heard.add("auto");
                                    }
                                });
                    }

                    @Override
                    public void error(String msg) {
                        heard.add("setup error " + msg);
                    }
                });
    }

    /** Waits until this is heard; an error heard first ends the wait, and the failure tells all that was. */
    private void hear(String what) throws InterruptedException {
        // The whole list's text is searched, so any entry containing error, engine or setup, ends
        // the wait.
        until(what, () -> heard.contains(what) || heard.toString().contains("error"));
        assertTrue("heard " + heard, heard.contains(what));
    }

    private String ownCamera() {
        // The camera the client uses now, compared with a view's video id to see that the preview
        // is attached.
        return MeetingManager.getInstance().getMVideo().getCurrentCameraId();
    }

    @Test
    public void joinsRoomCreatedOnServerAndShowsOwnCamera() throws Exception {
        enterRoom("r1");
        hear("auto");
        assertTrue(RoomManager.getInstance().getRoom().isWorking());
        // The preview can attach after auto setup, so the view is polled rather than checked once.
        until("preview", () -> ownCamera().equals(big.getVideoId()));
        // No remote member has joined yet, so the free view has no video.
        assertFalse(small.hasVideo());

        RoomAgent agent = new RoomAgent(serverUri, "agent", "app", "secret");
        agent.join("r1");
        // The agent sees only the client user in r1, so the client really joined that room on the
        // server.
        assertEquals(Collections.singleton("client-user"), agent.members());
        agent.leave();
    }

    @Test
    public void agentCameraIsAttachedToFreeViewAndDetachedOnLeave() throws Exception {
        enterRoom("r2");
        hear("auto");
        RoomAgent agent = new RoomAgent(serverUri, "agent", "app", "secret");
        agent.join("r2");
        // The agent's camera goes to the small view because the big one holds the own camera.
        until("agent camera", () -> "agent_camera".equals(small.getVideoId()));
        // The count leaves out the own user: one remote member gives 1.
        assertEquals(1, MeetingManager.getInstance().getMUserManager().getParticipantsCount());

        agent.leave();
        // the camera's unpublish and the member's leave are two notices
        until("agent gone", () -> !small.hasVideo()
                && MeetingManager.getInstance().getMUserManager().getParticipantsCount() == 0);
        // The big view still shows the own camera after the remote member leaves.
        assertEquals(ownCamera(), big.getVideoId());
    }

    @Test
    public void privateDataReachesTheOtherMember() throws Exception {
        final List<String> got = Collections.synchronizedList(new ArrayList<>());
        // A dynamic proxy implements Room.Listener so that only onPrivateData needs handling. It
        // is set before enterRoom, so it is in place when the room is joined.
        AVDManager.getInstance().setRoomListener((Room.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Room.Listener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onPrivateData")) {
                        // The args are the data, its length and the sender. The bytes up to the
                        // length are Base64 text, decoded and prefixed with the sender, giving for
                        // example agent:{"cmd":"stopApp"}.
                        got.add(args[2] + ":" + new String(Base64.decode(new String((byte[]) args[0], 0, (int) args[1]), Base64.DEFAULT)));
                    }
                    return null;
                }));
        enterRoom("r3");
        hear("auto");
        RoomAgent agent = new RoomAgent(serverUri, "agent", "app", "secret");
        agent.join("r3");

        // The agent sends plain JSON, while the client's listener receives it Base64-encoded, as
        // its decoding shows.
        agent.send("{\"cmd\":\"stopApp\"}");
        until("agent's command", () -> got.contains("agent:{\"cmd\":\"stopApp\"}"));

        // The client encodes the data itself before sendPrivateData; the agent's receive yields
        // the plain JSON.
        byte[] chat = Base64.encode("{\"cmd\":\"SignOk\"}".getBytes(), Base64.DEFAULT);
        RoomManager.getInstance().getRoom().sendPrivateData(chat, chat.length, "agent");
        assertEquals("{\"cmd\":\"SignOk\"}", agent.receive(5000));
        agent.leave();
    }

    @Test
    public void secondSessionAfterReleaseRoomJoinsAgain() throws Exception {
        enterRoom("r4");
        hear("auto");
        // releaseRoom leaves r4. Clearing heard makes the next hear wait for a new auto entry
        // instead of finding the old one.
        AVDManager.getInstance().releaseRoom();
        heard.clear();

        enterRoom("r5");
        hear("auto");
        RoomAgent agent = new RoomAgent(serverUri, "agent", "app", "secret");
        agent.join("r5");
        assertEquals(Collections.singleton("client-user"), agent.members());
        agent.leave();
        agent = new RoomAgent(serverUri, "agent", "app", "secret");
        agent.join("r4");
        // Nobody is left in r4, so the release really left the room on the server.
        assertTrue(agent.members().isEmpty());
        agent.leave();
    }

    @Test
    public void failedRoomLookupReportsItsError() throws Exception {
        startEngine();
        hear("engine");
        // The server stops after the engine has started, so the engine is working and only the
        // room lookup fails.
        server.stop();

        enterRoom("r6");
        until("setup error", () -> heard.contains("setup error 获取房间失败：1016"));
        // Setup success must not have been heard along with the error.
        assertFalse(heard.contains("setup"));
    }

    @Test
    public void engineStartReportsUnreachableServer() throws Exception {
        server.stop();
        startEngine();
        until("engine error", () -> heard.contains("engine error 初始化引擎失败：1016"));
        // A failed start leaves the engine not working.
        assertFalse(EngineConfigure.getInstance().isWorking());
    }

    @Test
    public void whiteboardDrawsAStrokeWithoutTheEngine() {
        // The whiteboard needs no engine or room, only a user id, board params and an annotation
        // store.
        WhiteboardView board = new WhiteboardView(activity);
        board.setUserId("client-user");
        MAnnotationInternal annotations = new MAnnotationInternal(0);
        board.setParams(new MWhiteboard.Whiteboard("b1", "client-user", "t", "d", 320, 240, 0, 255, 255, 255, 255), annotations);
        long t = SystemClock.uptimeMillis();
        // Each row is action, x, y: down at (20,20), two moves, then up at the last move's point.
        int[][] stroke = {{MotionEvent.ACTION_DOWN, 20, 20}, {MotionEvent.ACTION_MOVE, 60, 40},
                {MotionEvent.ACTION_MOVE, 100, 60}, {MotionEvent.ACTION_UP, 100, 60}};
        for (int[] e : stroke) {
            // Events go straight to drawView with one timestamp for all of them.
            board.drawView.onTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], e[2], 0));
        }
        // the stroke went to the annotation store with its points and the default red pen
        assertEquals(1, annotations.getAnnotationList("b1").size());
        String json = annotations.getAnnotationList("b1").get(0);
        assertTrue(json, json.contains("\"user_id_\":\"client-user\""));
        assertTrue(json, json.contains("\"line_color_\":{\"a\":255,\"r\":229,\"g\":57,\"b\":53}"));
        // The up at (100,60) adds no fourth point: the three stored points come from the down and
        // the two moves.
        assertTrue(json, json.contains("\"points\":[{\"x\":20,\"y\":20},{\"x\":60,\"y\":40},{\"x\":100,\"y\":60}]"));
    }
}
