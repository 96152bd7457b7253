package cn.priladex.avd;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tee3.webrtc.ScaleScreenCapturer;

/**
 * Stand-in for the engine's screen-sharing module of a room (only the members the project calls).
 * Screens are published and unpublished through the room server, the own one included (its publish
 * is told to the listener as well); no screen is captured.
 */
public class MScreen {
    public enum ScreenResolution { SCREEN_720P }

    public static class ScreenWindow {
        String id, owner, data;

        public String getId() {
            return id;
        }

        public String getDescription() {
            return data;
        }
    }

    public interface Listener {
        void onScreenStatusNotify(Device.DeviceStatus status, String fromId);

        void onScreenDataNotify(int stamp, String data, String fromId);

        void onPublishScreenNotify(ScreenWindow window);

        void onUnpublishScreenNotify(ScreenWindow window);

        void onSubscribeResult(int result, String fromId);

        void onUnsubscribeResult(int result, String fromId);
    }

    private final Room room;
    private Listener listener;
    private final Map<String, ScreenWindow> screens = new LinkedHashMap<>();
    private final Set<String> subscribed = new LinkedHashSet<>();
    private ScaleScreenCapturer.ScaleZone scaleZone;

    MScreen(Room room) {
        this.room = room;
    }

    public static MScreen getScreen(Room room) {
        return room == null ? null : room.screen;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public List<ScreenWindow> getPublishedScreens() {
        return new ArrayList<>(screens.values());
    }

    public List<ScreenWindow> getSubscribedScreens() {
        List<ScreenWindow> list = new ArrayList<>();
        for (String id : subscribed) {
            list.add(screens.get(id));
        }
        return list;
    }

    /** Subscribing to the own screen does nothing; an unknown screen answers an error. */
    public void subscribe(final String id) {
        ScreenWindow window = screens.get(id);
        if (window != null && room.self != null && room.self.getUserId().equals(window.owner)) {
            return;
        }
        final int result = window != null ? 0 : AVDEngine.ERR_ARGUMENT;
        if (window != null) {
            subscribed.add(id);
        }
        AVDEngine.post(() -> {
            if (listener != null) {
                listener.onSubscribeResult(result, id);
            }
        });
    }

    public void unsubscribe(final String id) {
        subscribed.remove(id);
        AVDEngine.post(() -> {
            if (listener != null) {
                listener.onUnsubscribeResult(0, id);
            }
        });
    }

    private String ownScreenId() {
        return room.self == null ? null : room.self.getUserId() + "_screen";
    }

    public void publishedScreens(ScreenResolution resolution, int fps, boolean b) {
        if (!room.joined) {
            return;
        }
        JsonObject device = new JsonObject();
        device.addProperty("id", ownScreenId());
        device.addProperty("kind", "screen");
        JsonObject m = AVDEngine.message("publish", room.roomId);
        m.add("device", device);
        AVDEngine.instance().request(m, reply -> {
            if (AVDEngine.result(reply) == 0) {
                add(Room.GSON.fromJson(reply.get("device"), ScreenWindow.class));
                published(ownScreenId());
            }
        });
    }

    public void publishScaleScreen(ScaleScreenCapturer.ScaleZone zone) {
        scaleZone = zone;
    }

    public void unpublishedScreens() {
        if (!screens.containsKey(ownScreenId())) {
            return;
        }
        JsonObject m = AVDEngine.message("unpublish", room.roomId);
        m.addProperty("deviceId", ownScreenId());
        AVDEngine.instance().request(m, reply -> {
            if (AVDEngine.result(reply) == 0) {
                unpublished(ownScreenId());
            }
        });
    }

    public void updateScreenData(String id, int stamp, String json) {
        ScreenWindow window = screens.get(id);
        if (window != null) {
            window.data = json;
            room.sendDeviceData(id, stamp, json);
        }
    }

    void add(ScreenWindow window) {
        screens.put(window.id, window);
    }

    void published(String id) {
        ScreenWindow window = screens.get(id);
        if (window != null && listener != null) {
            listener.onPublishScreenNotify(window);
        }
    }

    void unpublished(String id) {
        ScreenWindow window = screens.remove(id);
        if (window == null) {
            return;
        }
        subscribed.remove(id);
        if (listener != null) {
            listener.onUnpublishScreenNotify(window);
        }
    }

    void dataNotify(String id, int stamp, String data, String fromId) {
        ScreenWindow window = screens.get(id);
        if (window != null) {
            window.data = data;
            if (listener != null) {
                listener.onScreenDataNotify(stamp, data, fromId);
            }
        }
    }
}
