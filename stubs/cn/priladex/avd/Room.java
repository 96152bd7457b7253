package cn.priladex.avd;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the engine's room (only the members the project calls): a room on the room server
 * that this engine joins as one member. Joins, leaves, publish notices and private data of the
 * other members come from the server. It offers no whiteboard module: getModule answers null.
 */
public class Room {
    static final Gson GSON = new Gson();

    public enum Option { ro_media_use_dtls, ro_room_rejoin_times, ro_audio_option_codec, ro_audio_auto_subscribe }

    public enum ConnectionStatus { dataConnected }

    public interface JoinResultListener {
        void onJoinResult(int result);
    }

    public interface Listener {
        void onJoinResult(int result);

        void onLeaveIndication(int reason, String fromId);

        void onPublicData(byte[] data, int size, String fromId);

        void onPrivateData(byte[] data, int size, String fromId);

        void onAppDataNotify(String key, String value);

        void onRoomStatusNotify(RoomInfo.RoomStatus status);

        void onConnectionStatus(ConnectionStatus status);

        void onOutgoingInviteStatusNotify(int type, String roomId, String addr, int status, String msg);
    }

    final String roomId;
    private Listener listener;
    boolean joined;
    User self;
    /** The other members, by user id. */
    final Map<String, User> users = new LinkedHashMap<>();
    final MVideo video = new MVideo(this);
    final MScreen screen = new MScreen(this);
    final MAudio audio = new MAudio(this);
    final MUserManager userManager = new MUserManager(this);

    private Room(String roomId) {
        this.roomId = roomId;
    }

    /** The room object for this id, or null while the engine is not working. */
    public static Room obtain(String roomId) {
        AVDEngine engine = AVDEngine.instance();
        if (!engine.isWorking() || roomId == null) {
            return null;
        }
        Room room = engine.rooms.get(roomId);
        if (room == null) {
            room = new Room(roomId);
            engine.rooms.put(roomId, room);
        }
        return room;
    }

    /** Leaves the room and drops it, so the next obtain gives a fresh one. */
    public static void destoryRoom(Room room) {
        if (room.joined) {
            AVDEngine.instance().request(AVDEngine.message("leave", room.roomId), null);
        }
        room.joined = false;
        room.listener = null;
        AVDEngine.instance().rooms.remove(room.roomId);
    }

    public boolean isWorking() {
        return joined;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOption(Option option, String value) {
    }

    public void enableStats(boolean enable) {
    }

    public void join(User user, String password, final JoinResultListener joinListener) {
        self = user;
        JsonObject m = AVDEngine.message("join", roomId);
        m.add("user", GSON.toJsonTree(user));
        AVDEngine.instance().request(m, reply -> {
            int result = AVDEngine.result(reply);
            if (result == 0) {
                joined = true;
                users.clear();
                for (JsonElement u : reply.getAsJsonArray("users")) {
                    User other = GSON.fromJson(u, User.class);
                    users.put(other.getUserId(), other);
                }
                for (JsonElement d : reply.getAsJsonArray("devices")) {
                    addDevice(d.getAsJsonObject());
                }
            }
            if (joinListener != null) {
                joinListener.onJoinResult(result);
            }
            if (listener != null) {
                listener.onJoinResult(result);
            }
            if (result == 0) {
                // the data channel (the server socket) is up: told after the join result, as its own event
                AVDEngine.post(() -> {
                    if (joined && listener != null) {
                        listener.onConnectionStatus(ConnectionStatus.dataConnected);
                    }
                });
            }
        });
    }

    /** Sends data to one member; nothing is sent without a target. */
    public int sendPrivateData(byte[] data, int length, String toUserId) {
        if (!joined || toUserId == null || toUserId.isEmpty()) {
            return AVDEngine.ERR_ARGUMENT;
        }
        JsonObject m = AVDEngine.message("data", roomId);
        m.addProperty("to", toUserId);
        m.addProperty("data", Base64.encodeToString(data, 0, length, Base64.NO_WRAP));
        AVDEngine.instance().request(m, null);
        return 0;
    }

    void sendDeviceData(String deviceId, int stamp, String json) {
        JsonObject m = AVDEngine.message("deviceData", roomId);
        m.addProperty("deviceId", deviceId);
        m.addProperty("stamp", stamp);
        m.addProperty("data", json);
        AVDEngine.instance().request(m, null);
    }

    public Module getModule(Type type) {
        return null;
    }

    long nativegetMWhiteboard() {
        return 0;
    }

    private boolean addDevice(JsonObject d) {
        if ("screen".equals(d.get("kind").getAsString())) {
            screen.add(GSON.fromJson(d, MScreen.ScreenWindow.class));
            return false;
        }
        video.add(GSON.fromJson(d, MVideo.Camera.class));
        return true;
    }

    /** A notice from the server about another member. */
    void onNotice(JsonObject m) {
        if (!joined) {
            return;
        }
        String from = m.has("from") ? m.get("from").getAsString() : null;
        switch (m.get("op").getAsString()) {
            case "userJoin": {
                User user = GSON.fromJson(m.get("user"), User.class);
                users.put(user.getUserId(), user);
                userManager.joined(user);
                break;
            }
            case "userLeave": {
                User user = users.remove(m.get("user").getAsJsonObject().get("userId").getAsString());
                if (user != null) {
                    userManager.left(user);
                }
                break;
            }
            case "publish": {
                JsonObject d = m.getAsJsonObject("device");
                if (addDevice(d)) {
                    video.published(d.get("id").getAsString());
                } else {
                    screen.published(d.get("id").getAsString());
                }
                break;
            }
            case "unpublish": {
                String id = m.getAsJsonObject("device").get("id").getAsString();
                video.unpublished(id);
                screen.unpublished(id);
                break;
            }
            case "deviceData":
                video.dataNotify(m.get("deviceId").getAsString(), m.get("stamp").getAsInt(), m.get("data").getAsString(), from);
                screen.dataNotify(m.get("deviceId").getAsString(), m.get("stamp").getAsInt(), m.get("data").getAsString(), from);
                break;
            case "data":
                byte[] data = Base64.decode(m.get("data").getAsString(), Base64.NO_WRAP);
                if (listener != null) {
                    listener.onPrivateData(data, data.length, from);
                }
                break;
            default:
                break;
        }
    }
}
