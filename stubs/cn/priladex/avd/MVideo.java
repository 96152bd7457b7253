package cn.priladex.avd;

import android.content.Intent;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tee3.webrtc.NativeCapturerObserver;

/**
 * Stand-in for the engine's camera module of a room (only the members the project calls). Cameras
 * are published and unpublished through the room server; subscribing and rendering are local and
 * carry no media: an attached renderer shows a plain frame. The local camera is a plain device
 * whose frames are grey.
 */
public class MVideo {
    private static boolean texture, autoRotation = true;

    public enum CameraType { front, back, unknow }

    public static class Camera {
        String id, owner, data;

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return "Camera{id=" + id + ", owner=" + owner + ", data=" + data + "}";
        }
    }

    public interface Listener {
        void onCameraStatusNotify(Device.DeviceStatus status, String fromId);

        void onCameraDataNotify(int stamp, String data, String fromId);

        void onPublishCameraNotify(Camera camera);

        void onUnpublishCameraNotify(Camera camera);

        void onSubscribeResult(int result, String fromId);

        void onUnsubscribeResult(int result, String fromId);

        void onPublishLocalResult(int result, String fromId);

        void onUnpublishLocalResult(int result, String fromId);
    }

    private final Room room;
    private Listener listener;
    /** Published cameras of the room, the local one included, by id. */
    final Map<String, Camera> cameras = new LinkedHashMap<>();
    private final Set<String> subscribed = new LinkedHashSet<>();
    private CameraType cameraType = CameraType.front;
    private NativeCapturerObserver.PreviewCallback previewCallback;

    MVideo(Room room) {
        this.room = room;
    }

    public static MVideo getVideo(Room room) {
        return room == null ? null : room.video;
    }

    public static void enableCamera2API(boolean enable) {
    }

    public static void enableTexture(boolean enable) {
        texture = enable;
    }

    public static boolean isEnableTexture() {
        return texture;
    }

    public static boolean isAutoRotation() {
        return autoRotation;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setVideoBitrate(String deviceId, int minBps, int maxBps) {
    }

    public List<Camera> getPublishedCameras() {
        return new ArrayList<>(cameras.values());
    }

    public List<Camera> getSubscribedCameras() {
        List<Camera> list = new ArrayList<>();
        for (String id : subscribed) {
            list.add(cameras.get(id));
        }
        return list;
    }

    public boolean isSelfDevice(String deviceId) {
        Camera camera = cameras.get(deviceId);
        return camera != null && room.self != null && room.self.getUserId().equals(camera.owner);
    }

    /** Subscribing to the own camera does nothing; an unknown camera answers an error. */
    public void subscribe(final String deviceId) {
        if (isSelfDevice(deviceId)) {
            return;
        }
        final int result = cameras.containsKey(deviceId) ? 0 : AVDEngine.ERR_ARGUMENT;
        if (result == 0) {
            subscribed.add(deviceId);
        }
        AVDEngine.post(() -> {
            if (listener != null) {
                listener.onSubscribeResult(result, deviceId);
            }
        });
    }

    public void unsubscribe(final String deviceId) {
        subscribed.remove(deviceId);
        AVDEngine.post(() -> {
            if (listener != null) {
                listener.onUnsubscribeResult(0, deviceId);
            }
        });
    }

    public void attachRender(String deviceId, VideoRenderer render) {
        render.attach(deviceId);
    }

    public void detachRender(VideoRenderer render) {
        render.attach(null);
    }

    public void changeSubscribedVideoQuality(String deviceId, VideoOptions.VideoQuality quality) {
        // no media: there is no stream whose quality could change
    }

    public boolean ispublishedLocalCamera() {
        return cameras.containsKey(getCurrentCameraId());
    }

    public int publishLocalCamera(CameraType type) {
        if (!room.joined) {
            return AVDEngine.ERR_ARGUMENT;
        }
        cameraType = type == CameraType.unknow ? CameraType.front : type;
        JsonObject device = new JsonObject();
        device.addProperty("id", getCurrentCameraId());
        device.addProperty("kind", "camera");
        JsonObject m = AVDEngine.message("publish", room.roomId);
        m.add("device", device);
        AVDEngine.instance().request(m, reply -> {
            int result = AVDEngine.result(reply);
            if (result == 0) {
                add(Room.GSON.fromJson(reply.get("device"), Camera.class));
            }
            if (listener != null) {
                listener.onPublishLocalResult(result, getCurrentCameraId());
            }
        });
        return 0;
    }

    public int unpublishLocalCamera() {
        if (!ispublishedLocalCamera()) {
            return AVDEngine.ERR_ARGUMENT;
        }
        JsonObject m = AVDEngine.message("unpublish", room.roomId);
        m.addProperty("deviceId", getCurrentCameraId());
        AVDEngine.instance().request(m, reply -> {
            int result = AVDEngine.result(reply);
            if (result == 0) {
                cameras.remove(getCurrentCameraId());
            }
            if (listener != null) {
                listener.onUnpublishLocalResult(result, getCurrentCameraId());
            }
        });
        return 0;
    }

    public void switchToLocalCamera() {
        cameraType = cameraType == CameraType.front ? CameraType.back : CameraType.front;
    }

    /** The id the local camera is published under: its user id and "_camera". */
    public String getCurrentCameraId() {
        return room.self == null ? null : room.self.getUserId() + "_camera";
    }

    public Camera getCamera(String cameraId) {
        return cameras.get(cameraId);
    }

    public CameraType getCurrentCameraType() {
        return cameraType;
    }

    /** Gets the local camera's frames (YU12) on the main thread while the camera is published. */
    public void setPreviewCallback(NativeCapturerObserver.PreviewCallback callback) {
        previewCallback = callback;
    }

    public void updateCameraData(String deviceId, int stamp, String json) {
        Camera camera = cameras.get(deviceId);
        if (camera != null) {
            camera.data = json;
            room.sendDeviceData(deviceId, stamp, json);
        }
    }

    /** The screen-capture permission: no capture is made. */
    public void sendScreenIntent(Intent data) {
    }

    /** A frame of the plain camera: mid grey (Y, U and V planes all 128). */
    private static final byte[] FRAME = new byte[640 * 480 * 3 / 2];

    static {
        java.util.Arrays.fill(FRAME, (byte) 128);
    }

    void captured() {
        if (previewCallback != null && ispublishedLocalCamera()) {
            previewCallback.onPreviewFrame(FRAME, 640, 480);
        }
    }

    void add(Camera camera) {
        cameras.put(camera.id, camera);
    }

    void published(String deviceId) {
        Camera camera = cameras.get(deviceId);
        if (camera != null && listener != null) {
            listener.onPublishCameraNotify(camera);
        }
    }

    void unpublished(String deviceId) {
        Camera camera = cameras.remove(deviceId);
        if (camera == null) {
            return;
        }
        subscribed.remove(deviceId);
        if (listener != null) {
            listener.onUnpublishCameraNotify(camera);
        }
    }

    void dataNotify(String deviceId, int stamp, String data, String fromId) {
        Camera camera = cameras.get(deviceId);
        if (camera != null) {
            camera.data = data;
            if (listener != null) {
                listener.onCameraDataNotify(stamp, data, fromId);
            }
        }
    }
}
