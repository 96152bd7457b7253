/*
 * A single shared instance builds the listener objects that are handed to the engine, one new
 * object per getter call. Each object reads the app's listener field at the moment a callback
 * arrives, so an app listener set or cleared after the object was handed over still takes effect.
 * In the callbacks that post, the bus post comes before the forwarding, and because RxBus delivers
 * on the posting thread, bus subscribers see each result before the app listener does. A callback
 * whose app listener is null only posts, or does nothing at all. dispose clears the app listeners
 * only, so the posting goes on.
 */
package cn.priladex.manager.service;

import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.Device;
import cn.priladex.avd.MAudio;
import cn.priladex.avd.MScreen;
import cn.priladex.avd.MUserManager;
import cn.priladex.avd.MVideo;
import cn.priladex.avd.Room;
import cn.priladex.avd.RoomInfo;
import cn.priladex.avd.User;
import cn.priladex.manager.bean.RxBusMsgObj;
import cn.priladex.manager.bean.ScheduleRoomBean;
import cn.priladex.manager.util.RxBus;

/**
 * Receives the engine's callbacks: each result that AVDManager, RoomManager or MeetingManager
 * waits for is posted on the bus (tag and body as they read them), and every callback is then
 * passed on to the app's listener of that kind (the *_user listeners), if one is set.
 */
public class CallbackManager {
    /**
     * Created eagerly with the class, so every caller of getInstance shares these listener fields.
     */
    private static final CallbackManager INSTANCE = new CallbackManager();

    /**
     * The app's own listeners, null until a setter runs. Each callback below checks its field for
     * null on every call, so a null field just drops the forwarding.
     */
    private AVDEngine.Listener avdEngineListener_user;
    private MAudio.Listener mAudioListener_user;
    private MScreen.Listener mScreenListener_user;
    private MUserManager.Listener mUserManagerListener_user;
    private MVideo.Listener mVideoListener_user;
    private Room.JoinResultListener roomJoinListener_user;
    private Room.Listener roomListener_user;

    /**
     * Returns the same object on every call.
     */
    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    /**
     * Wraps the tag and body in one RxBusMsgObj, since the bus carries a single object per post;
     * subscribers tell the results apart by the tag.
     */
    private static void post(RxBusMsgObj.MsgTag tag, Object body) {
        RxBus.getInstance().post(new RxBusMsgObj(tag, body));
    }

    /** Forgets the app's listeners. */
    public void dispose() {
        // The listener objects already handed to the engine keep working after this; they still
        // post on the bus and only stop forwarding.
        avdEngineListener_user = null;
        mAudioListener_user = null;
        mScreenListener_user = null;
        mUserManagerListener_user = null;
        mVideoListener_user = null;
        roomJoinListener_user = null;
        roomListener_user = null;
    }

    /**
     * Each setter replaces the stored listener; passing null turns the forwarding for that kind
     * off.
     */
    public void setAvdEngineListener_user(AVDEngine.Listener listener) {
        avdEngineListener_user = listener;
    }

    public void setMAudioListener_user(MAudio.Listener listener) {
        mAudioListener_user = listener;
    }

    public void setMScreenListener_user(MScreen.Listener listener) {
        mScreenListener_user = listener;
    }

    public void setMUserManagerListener_user(MUserManager.Listener listener) {
        mUserManagerListener_user = listener;
    }

    public void setMVideoListener_user(MVideo.Listener listener) {
        mVideoListener_user = listener;
    }

    public void setRoomJoinListener_user(Room.JoinResultListener listener) {
        roomJoinListener_user = listener;
    }

    public void setRoomListener_user(Room.Listener listener) {
        roomListener_user = listener;
    }

    /**
     * Each call returns a new object over the same fields, so two of them registered with the
     * engine would both post for one event.
     */
    public AVDEngine.Listener getAvdEngineCallback() {
        return new AVDEngine.Listener() {
            @Override
            public void onInitResult(int result) {
                // Posted first, so a bus subscriber runs before the app's onInitResult.
                post(RxBusMsgObj.MsgTag.AVDEngine_onInitResult, result);
                if (avdEngineListener_user != null) avdEngineListener_user.onInitResult(result);
            }

            @Override
            public void onScheduleRoomResult(int result, String roomId) {
                // Result and roomId travel together in a ScheduleRoomBean because the bus takes
                // one body; for example, a room that exists already arrives as result 40005 with
                // its id.
                post(RxBusMsgObj.MsgTag.AVDEngine_onScheduleRoomResult, new ScheduleRoomBean(result, roomId));
                if (avdEngineListener_user != null) avdEngineListener_user.onScheduleRoomResult(result, roomId);
            }

            @Override
            public void onGetRoomResult(int result, String roomId) {
                // Only the result code is posted; the roomId reaches the app listener alone.
                post(RxBusMsgObj.MsgTag.AVDEngine_getRoom, result);
                if (avdEngineListener_user != null) avdEngineListener_user.onGetRoomResult(result, roomId);
            }
        };
    }

    /** The join result goes on the bus from getRoomJoinCallback only, so it wakes the setup once. */
    public Room.Listener getRoomCallback() {
        // No method of this listener posts on the bus; each one only forwards to roomListener_user
        // when it is set.
        return new Room.Listener() {
            @Override
            public void onJoinResult(int result) {
                // The app's Room.Listener still hears the join result here, apart from the bus
                // post and roomJoinListener_user call made in getRoomJoinCallback.
                if (roomListener_user != null) roomListener_user.onJoinResult(result);
            }

            @Override
            public void onLeaveIndication(int reason, String fromId) {
                if (roomListener_user != null) roomListener_user.onLeaveIndication(reason, fromId);
            }

            @Override
            public void onPublicData(byte[] data, int size, String fromId) {
                // The data array and its size are passed on as they came, without a copy here.
                if (roomListener_user != null) roomListener_user.onPublicData(data, size, fromId);
            }

            @Override
            public void onPrivateData(byte[] data, int size, String fromId) {
                if (roomListener_user != null) roomListener_user.onPrivateData(data, size, fromId);
            }

            @Override
            public void onAppDataNotify(String key, String value) {
                if (roomListener_user != null) roomListener_user.onAppDataNotify(key, value);
            }

            @Override
            public void onRoomStatusNotify(RoomInfo.RoomStatus status) {
                if (roomListener_user != null) roomListener_user.onRoomStatusNotify(status);
            }

            @Override
            public void onConnectionStatus(Room.ConnectionStatus status) {
                if (roomListener_user != null) roomListener_user.onConnectionStatus(status);
            }

            @Override
            public void onOutgoingInviteStatusNotify(int type, String roomId, String addr, int status, String msg) {
                if (roomListener_user != null) roomListener_user.onOutgoingInviteStatusNotify(type, roomId, addr, status, msg);
            }
        };
    }

    /**
     * The only place that puts Room_onJoinResult on the bus, with the result code as an Integer
     * body.
     */
    public Room.JoinResultListener getRoomJoinCallback() {
        return new Room.JoinResultListener() {
            @Override
            public void onJoinResult(int result) {
                post(RxBusMsgObj.MsgTag.Room_onJoinResult, result);
                if (roomJoinListener_user != null) roomJoinListener_user.onJoinResult(result);
            }
        };
    }

    /**
     * Publish and unpublish notices, subscribe results and local publish results are posted;
     * camera status, camera data and unsubscribe results are only forwarded.
     */
    public MVideo.Listener getMVideoCallback() {
        return new MVideo.Listener() {
            @Override
            public void onCameraStatusNotify(Device.DeviceStatus status, String fromId) {
                if (mVideoListener_user != null) mVideoListener_user.onCameraStatusNotify(status, fromId);
            }

            @Override
            public void onCameraDataNotify(int stamp, String data, String fromId) {
                if (mVideoListener_user != null) mVideoListener_user.onCameraDataNotify(stamp, data, fromId);
            }

            @Override
            public void onPublishCameraNotify(MVideo.Camera camera) {
                // The body is the Camera object itself, not a CallbackParams.
                post(RxBusMsgObj.MsgTag.Meeting_onPublishCameraNotify, camera);
                if (mVideoListener_user != null) mVideoListener_user.onPublishCameraNotify(camera);
            }

            @Override
            public void onUnpublishCameraNotify(MVideo.Camera camera) {
                post(RxBusMsgObj.MsgTag.Meeting_onUnpublishCameraNotify, camera);
                if (mVideoListener_user != null) mVideoListener_user.onUnpublishCameraNotify(camera);
            }

            @Override
            public void onSubscribeResult(int result, String fromId) {
                // Result and fromId are bundled in MeetingManager.CallbackParams so they fit the
                // single bus body.
                post(RxBusMsgObj.MsgTag.Meeting_onSubscribeResult, new MeetingManager.CallbackParams(result, fromId));
                if (mVideoListener_user != null) mVideoListener_user.onSubscribeResult(result, fromId);
            }

            @Override
            public void onUnsubscribeResult(int result, String fromId) {
                // Not posted; only the app listener hears an unsubscribe result.
                if (mVideoListener_user != null) mVideoListener_user.onUnsubscribeResult(result, fromId);
            }

            @Override
            public void onPublishLocalResult(int result, String fromId) {
                // The local publish result goes out under Meeting_onPublishLocalCameraNotify with
                // a CallbackParams body, so a subscriber of that tag gets a result code and id
                // rather than a Camera.
                post(RxBusMsgObj.MsgTag.Meeting_onPublishLocalCameraNotify, new MeetingManager.CallbackParams(result, fromId));
                if (mVideoListener_user != null) mVideoListener_user.onPublishLocalResult(result, fromId);
            }

            @Override
            public void onUnpublishLocalResult(int result, String fromId) {
                post(RxBusMsgObj.MsgTag.Meeting_onUnpublishLocalResult, new MeetingManager.CallbackParams(result, fromId));
                if (mVideoListener_user != null) mVideoListener_user.onUnpublishLocalResult(result, fromId);
            }
        };
    }

    /**
     * Screen publish, unpublish and subscribe results are posted; screen status, screen data and
     * unsubscribe results are only forwarded.
     */
    public MScreen.Listener getMScreenCallback() {
        return new MScreen.Listener() {
            @Override
            public void onScreenStatusNotify(Device.DeviceStatus status, String fromId) {
                if (mScreenListener_user != null) mScreenListener_user.onScreenStatusNotify(status, fromId);
            }

            @Override
            public void onScreenDataNotify(int stamp, String data, String fromId) {
                if (mScreenListener_user != null) mScreenListener_user.onScreenDataNotify(stamp, data, fromId);
            }

            @Override
            public void onPublishScreenNotify(MScreen.ScreenWindow window) {
                // The body is the ScreenWindow object itself.
                post(RxBusMsgObj.MsgTag.Meeting_onPublishScreenNotify, window);
                if (mScreenListener_user != null) mScreenListener_user.onPublishScreenNotify(window);
            }

            @Override
            public void onUnpublishScreenNotify(MScreen.ScreenWindow window) {
                post(RxBusMsgObj.MsgTag.Meeting_onUnpublishScreenNotify, window);
                if (mScreenListener_user != null) mScreenListener_user.onUnpublishScreenNotify(window);
            }

            @Override
            public void onSubscribeResult(int result, String fromId) {
                // Uses its own tag, so a screen subscribe result is not taken for a camera one
                // even though both bodies are CallbackParams.
                post(RxBusMsgObj.MsgTag.Meeting_onSubscribeScreenResult, new MeetingManager.CallbackParams(result, fromId));
                if (mScreenListener_user != null) mScreenListener_user.onSubscribeResult(result, fromId);
            }

            @Override
            public void onUnsubscribeResult(int result, String fromId) {
                if (mScreenListener_user != null) mScreenListener_user.onUnsubscribeResult(result, fromId);
            }
        };
    }

    /**
     * Of the user notices only leaves are posted; joins, updates, status and user data are only
     * forwarded.
     */
    public MUserManager.Listener getMUserManagerCallback() {
        return new MUserManager.Listener() {
            @Override
            public void onUserJoinNotify(User user) {
                if (mUserManagerListener_user != null) mUserManagerListener_user.onUserJoinNotify(user);
            }

            @Override
            public void onUserLeaveNotify(User user) {
                // Both leave overloads post the same tag with just the User as body.
                post(RxBusMsgObj.MsgTag.Meeting_onUserLeaveNotify, user);
                if (mUserManagerListener_user != null) mUserManagerListener_user.onUserLeaveNotify(user);
            }

            @Override
            public void onUserLeaveNotify(int reason, User user) {
                // The reason is not posted; only the app listener receives it.
                post(RxBusMsgObj.MsgTag.Meeting_onUserLeaveNotify, user);
                if (mUserManagerListener_user != null) mUserManagerListener_user.onUserLeaveNotify(reason, user);
            }

            @Override
            public void onUserUpdateNotify(User user) {
                if (mUserManagerListener_user != null) mUserManagerListener_user.onUserUpdateNotify(user);
            }

            @Override
            public void onUserStatusNotify(int status, String fromId) {
                if (mUserManagerListener_user != null) mUserManagerListener_user.onUserStatusNotify(status, fromId);
            }

            @Override
            public void onUserDataNotify(String userData, String fromId) {
                if (mUserManagerListener_user != null) mUserManagerListener_user.onUserDataNotify(userData, fromId);
            }
        };
    }

    /**
     * Both microphone results are posted as bare Integer result codes before forwarding.
     */
    public MAudio.Listener getMAudioCallback() {
        return new MAudio.Listener() {
            @Override
            public void onOpenMicrophoneResult(int result) {
                post(RxBusMsgObj.MsgTag.Meeting_onOpenMicrophone, result);
                if (mAudioListener_user != null) mAudioListener_user.onOpenMicrophoneResult(result);
            }

            @Override
            public void onCloseMicrophoneResult(int result) {
                post(RxBusMsgObj.MsgTag.Meeting_onCloseMicrophone, result);
                if (mAudioListener_user != null) mAudioListener_user.onCloseMicrophoneResult(result);
            }
        };
    }
}
