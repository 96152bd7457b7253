package cn.priladex.avd;

import android.content.Context;
import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import tee3.webrtc.audio.JavaAudioDeviceModule;

/**
 * Stand-in for the vendor video engine (only the members the project calls). It carries no media
 * between members; its local camera and microphone are plain devices that, every 100 ms while a
 * room is joined, give the preview callback a grey 640x480 frame (YU12) while the camera is
 * published and the audio frame callback 100 ms of silence (16 kHz mono 16-bit PCM) while the
 * microphone is open.
 * init() logs in over one websocket to the room server at the serverUrl it is given (the stand-in
 * is stubs/servers/RoomServer); rooms, members, cameras, screens and private data live there.
 * Every callback is delivered on the main thread. Result codes: 0 ok, 1016 the server could not be
 * reached, 1008 bad init arguments; the others come from the server.
 */
public class AVDEngine {
    static final int ERR_NETWORK = 1016;
    static final int ERR_ARGUMENT = 1008;

    public enum Option {
        eo_video_swapwh_by_rotation, eo_camera_mode_frontback, eo_video_resolution_16balign,
        eo_camera_capability_default, eo_video_codec_hw_priority, eo_audio_aec_Enable,
        eo_audio_aec_DAEcho_Enable, eo_audio_autoGainControl_Enable, eo_video_renderusecapture,
        eo_video_codec_priority, eo_video_codec_hw_decode, eo_video_codec_hw_encode
    }

    public interface Listener {
        void onInitResult(int result);

        void onScheduleRoomResult(int result, String roomId);

        void onGetRoomResult(int result, String roomId);
    }

    /** Answer to one request, matched by its "seq". */
    interface Reply {
        void on(JsonObject reply);
    }

    private static final AVDEngine INSTANCE = new AVDEngine();
    private final AtomicInteger seq = new AtomicInteger();
    private final Map<Integer, Reply> pending = new ConcurrentHashMap<>();
    final Map<String, Room> rooms = new HashMap<>();
    private volatile WebSocketClient socket;
    private Context context;
    private Listener listener;
    private boolean working;
    private JavaAudioDeviceModule.SamplesReadyCallback audioFrameCallback;
    private ScheduledExecutorService capture;

    public static AVDEngine instance() {
        return INSTANCE;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs r on the main thread (the engine's loop thread) and returns when it has run. */
    public static void runOnLoopThreadSync(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        post(() -> {
            r.run();
            done.countDown();
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isWorking() {
        return working;
    }

    public Context getContext() {
        return context;
    }

    public int init(Context ctx, Listener l, String serverUrl, String appKey, String secretKey) {
        JsonObject login = new JsonObject();
        login.addProperty("appKey", appKey);
        login.addProperty("secretKey", secretKey);
        return login(ctx, l, serverUrl, login);
    }

    public int init(Context ctx, Listener l, String serverUrl, String token) {
        JsonObject login = new JsonObject();
        login.addProperty("token", token);
        return login(ctx, l, serverUrl, login);
    }

    private int login(Context ctx, Listener l, String serverUrl, final JsonObject login) {
        URI uri;
        try {
            uri = URI.create(serverUrl.replaceFirst("^http", "ws"));
        } catch (RuntimeException e) {
            return ERR_ARGUMENT;
        }
        if (uri.getHost() == null) {
            return ERR_ARGUMENT;
        }
        uninit();
        context = ctx;
        listener = l;
        login.addProperty("op", "login");
        // sent once the socket is open; a failed connection answers it with ERR_NETWORK
        expect(login, reply -> {
            int result = result(reply);
            working = result == 0;
            if (!working) {
                uninit();
            }
            if (listener != null) {
                listener.onInitResult(result);
            }
        });
        socket = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                send(login.toString());
            }

            @Override
            public void onMessage(String text) {
                final JsonObject m = JsonParser.parseString(text).getAsJsonObject();
                post(() -> dispatch(m));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (socket != this) {
                    return;
                }
                for (Integer id : new ArrayList<>(pending.keySet())) {
                    fail(id);
                }
            }

            @Override
            public void onError(Exception e) {
                Tlog.w("AVDEngine", "room server: " + e);
            }
        };
        socket.connect();
        capture = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "AVDEngine capture");
            t.setDaemon(true);
            return t;
        });
        capture.scheduleAtFixedRate(() -> post(this::captured), 100, 100, TimeUnit.MILLISECONDS);
        return 0;
    }

    private void captured() {
        for (Room room : new ArrayList<>(rooms.values())) {
            if (!room.joined) {
                continue;
            }
            room.video.captured();
            if (audioFrameCallback != null && room.audio.isOpenMicrophone()) {
                audioFrameCallback.onWebRtcAudioRecordSamplesReady(new JavaAudioDeviceModule.AudioSamples(
                        AudioFormat.ENCODING_PCM_16BIT, 1, 16000, new byte[3200]));
            }
        }
    }

    private void dispatch(JsonObject m) {
        Reply reply = m.has("seq") ? pending.remove(m.get("seq").getAsInt()) : null;
        if (reply != null) {
            reply.on(m);
        } else if (m.has("roomId") && rooms.containsKey(m.get("roomId").getAsString())) {
            rooms.get(m.get("roomId").getAsString()).onNotice(m);
        }
    }

    private int expect(JsonObject request, Reply reply) {
        int id = seq.incrementAndGet();
        request.addProperty("seq", id);
        pending.put(id, reply != null ? reply : m -> { });
        return id;
    }

    private void fail(int id) {
        final Reply reply = pending.remove(id);
        if (reply != null) {
            final JsonObject m = new JsonObject();
            m.addProperty("result", ERR_NETWORK);
            post(() -> reply.on(m));
        }
    }

    /** Sends a request to the room server; the reply (or ERR_NETWORK) comes on the main thread. */
    void request(JsonObject request, Reply reply) {
        int id = expect(request, reply);
        WebSocketClient s = socket;
        if (s == null || !s.isOpen()) {
            fail(id);
            return;
        }
        s.send(request.toString());
    }

    static int result(JsonObject reply) {
        return reply.has("result") ? reply.get("result").getAsInt() : ERR_NETWORK;
    }

    static JsonObject message(String op, String roomId) {
        JsonObject m = new JsonObject();
        m.addProperty("op", op);
        m.addProperty("roomId", roomId);
        return m;
    }

    public void uninit() {
        working = false;
        if (capture != null) {
            capture.shutdownNow();
            capture = null;
        }
        for (Room room : new ArrayList<>(rooms.values())) {
            Room.destoryRoom(room);
        }
        WebSocketClient s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
    }

    public int scheduleRoom(final RoomInfo roomInfo) {
        if (!working) {
            return ERR_NETWORK;
        }
        JsonObject m = message("scheduleRoom", roomInfo.roomId);
        m.addProperty("owner", roomInfo.ownerId);
        request(m, reply -> {
            if (listener != null) {
                listener.onScheduleRoomResult(result(reply), roomInfo.roomId);
            }
        });
        return 0;
    }

    public void getRoomByRoomId(final String roomId) {
        request(message("getRoom", roomId), reply -> {
            if (listener != null) {
                listener.onGetRoomResult(result(reply), roomId);
            }
        });
    }

    public void setLogParams(String params, String logFilePath) {
    }

    public void setOption(Option option, String value) {
    }

    /** Gets the microphone's samples on the main thread. */
    public void setAudioFrameCallback(JavaAudioDeviceModule.SamplesReadyCallback callback) {
        this.audioFrameCallback = callback;
    }
}
