/*
 * Joins the local user to an AVD room and creates the room first when the lookup fails.
 * getInstance(RoomParams) stores the static params, and init() subscribes to RxBus once and asks
 * the engine for the room by id. The answer arrives as an AVDEngine_getRoom message and leads to
 * joinRoom(), to createRoom() through EngineConfigure, or to an error report to AVDManager.
 * joinRoom() obtains the Room, sets its callbacks and options, and joins with a User built from
 * the params, using UUIDs for a missing name or id. dispose() cancels the subscription, destroys a
 * working room and clears the params.
 */
package cn.priladex.manager.service;

import android.util.Log;

import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.Room;
import cn.priladex.avd.RoomInfo;
import cn.priladex.avd.User;
import cn.priladex.manager.bean.RxBusMsgObj;
import cn.priladex.manager.util.RxBus;
import cn.priladex.manager.util.StringUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class RoomManager implements IBaseService {
    private static final String TAG = "RoomManager";
    /**
     * Non-null while subscribed to RxBus; init() checks it so repeated calls do not subscribe
     * twice.
     */
    private Disposable disposable;

    /**
     * Set by joinRoom(); it becomes null when Room.obtain() fails.
     */
    private Room room;
    /**
     * Static so EngineConfigure.createRoomCallback() can also read the room id through
     * getRoomParams().
     */
    private static RoomParams roomParams;

    private RoomManager() {}

    public static RoomManager getInstance() {
        return Builder.INSTANCE;
    }

    public static RoomManager getInstance(RoomParams roomParams) {
        RoomManager.roomParams = roomParams;
        return Builder.INSTANCE;
    }

    public static RoomParams getRoomParams() {
        return roomParams;
    }

    /**
     * Receives every RxBusMsgObj on the bus and acts only on the AVDEngine_getRoom tag; all other
     * tags fall through to the default case.
     */
    private void rxBusMesHandlerInit() {
        disposable = RxBus.getInstance().toObservable(RxBusMsgObj.class)
                .subscribe(new Consumer<RxBusMsgObj>() {
                    @Override
                    public void accept(RxBusMsgObj msg) {
                        // init asks the engine for the room and the answer comes back here. A 0
                        // leads to joinRoom, 1016 or 1014 stop the setup and report the error, and
                        // any other code leads to createRoom, which joins on success.
                        switch (msg.getMsgTag()) {

                            case AVDEngine_getRoom: {
                                // The message body must be an Integer; any other type fails the
                                // cast.
                                int errCode = (int) msg.getMsgBody();

                                if (errCode == 0) {
                                    joinRoom();

                                } else {
                                    if (errCode == 1016 || errCode == 1014) {
                                        AVDManager.getInstance().wakeLineAsyncTask(true);
                                        AVDManager.getInstance().errorCheck(errCode, "获取房间");
                                    } else {
                                        createRoom();

                                    }
                                }

                                break ;
                            }
                            default:
                                break;
                        }

                    }
                });
    }

    /**
     * The RoomInfo uses roomParams.userId as given, without the UUID fallback that joinRoom()
     * applies.
     */
    public void createRoom() {
        EngineConfigure.getInstance().createRoom(new RoomInfo(roomParams.getRoomId(), true,roomParams.userId)
                , new EngineConfigure.AVDEngineCreateRoomListener() {
                    @Override
                    public void error(String error) {
                        // On failure the flow stops here. The failure is logged and the waiting
                        // setup is woken with an error.
                        LogHelper.getInstance().appendLog("┣  ○  cn.priladex.manager.service :: RoomManager.createRoom() 创建房间 -> 失败");
                        AVDManager.getInstance().wakeLineAsyncTask(true);

                    }

                    @Override
                    public void success(String roomId) {
                        LogHelper.getInstance().appendLog("┣  ●  cn.priladex.manager.service :: RoomManager.createRoom() 创建房间 -> 成功");

                        // The reported room id is not used; joinRoom() always joins the id held in
                        // roomParams.
                        joinRoom();
                    }

                });


    }

    @Override
    public void dispose() {
        if (null != disposable) {
            disposable.dispose();
            disposable = null;
        }

        if (null != room) {
            if (room.isWorking()) {
                Room.destoryRoom(room);
            }

        }


        // After this, init(), createRoom() and joinRoom() need params again through
        // getInstance(RoomParams).
        roomParams = null;
    }

    public Room getRoom() {
        return room;
    }

    @Override
    public String init() {


        // The subscription is set up before the lookup below, so the AVDEngine_getRoom answer has
        // a receiver.
        if (null == disposable) { rxBusMesHandlerInit(); }

        // Returns "0" once the lookup is sent; the lookup's outcome is handled later in the RxBus
        // handler.
        AVDEngine.instance().getRoomByRoomId(roomParams.getRoomId());

        return "0";
    }

    public void joinRoom() {

        Log.d(TAG, "roomParams -> " + roomParams.toString());

        room = Room.obtain(roomParams.getRoomId());
        // A failed obtain posts Room_obtainFailure with -1 and skips the join entirely.
        if (null == room) {
            RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.Room_obtainFailure, -1));

            return ;
        }
        room.setListener(CallbackManager.getInstance().getRoomCallback());

        room.setOption(Room.Option.ro_media_use_dtls, "true");
        room.setOption(Room.Option.ro_room_rejoin_times, "-1");
        // The codec option is set only when a codec was given. Auto-subscribe is set only when
        // false, so true leaves the room default in place.
        if (null != roomParams.audioCodecType) { room.setOption(Room.Option.ro_audio_option_codec, roomParams.getAudioCodecType().getValue()); }
        if (!roomParams.isAudioAutoSubscribe()) { room.setOption(Room.Option.ro_audio_auto_subscribe, "false"); }

        room.enableStats(true);

        // A null or empty name or id is replaced with a fresh UUID. Each call produces a new one,
        // so a missing name and a missing id get different values.
        String userName = StringUtils.isNotEmpty(roomParams.userName) ? roomParams.userName : StringUtils.getUUID();
        String userId = StringUtils.isNotEmpty(roomParams.userId) ? roomParams.userId : StringUtils.getUUID();

        User selfUser = new User(userId
                , userName
                , 0
                , roomParams.getUserData(), "");

        // The join result is delivered to CallbackManager's room-join callback, not returned here.
        room.join(selfUser, "", CallbackManager.getInstance().getRoomJoinCallback());


    }

    /**
     * Room and user settings read by createRoom() and joinRoom(). The one-argument constructor
     * leaves isAudioAutoSubscribe false, so joinRoom() then turns audio auto-subscribe off; every
     * other constructor except the five-argument one sets it to true.
     */
    public static class RoomParams {
        private String roomId;
        private String userName;
        private String userId;
        private String userData;

        private AudioCodecType audioCodecType;
        private boolean isAudioAutoSubscribe;

        public RoomParams(String roomId) {
            this.roomId = roomId;
        }

        /**
         * The user id is set to the user name.
         */
        public RoomParams(String roomId, String userName) {
            this.roomId = roomId;
            this.userName = userName;
            this.userId = userName;
            this.isAudioAutoSubscribe = true;
        }

        public RoomParams(String roomId, String userName, String userId) {
            this.roomId = roomId;
            this.userName = userName;
            this.userId = userId;
            this.isAudioAutoSubscribe = true;
        }

        public RoomParams(String roomId, String userName, String userId, AudioCodecType audioCodecType) {
            this.roomId = roomId;
            this.userName = userName;
            this.userId = userId;
            this.audioCodecType = audioCodecType;
            this.isAudioAutoSubscribe = true;
        }

        public RoomParams(String roomId, String userName, String userId, AudioCodecType audioCodecType, boolean isAudioAutoSubscribe) {
            this.roomId = roomId;
            this.userName = userName;
            this.userId = userId;
            this.audioCodecType = audioCodecType;
            this.isAudioAutoSubscribe = isAudioAutoSubscribe;
        }

        public RoomParams(String roomId, String userName, String userId, String userData) {
            this.roomId = roomId;
            this.userName = userName;
            this.userId = userId;
            this.userData = userData;
            this.isAudioAutoSubscribe = true;
        }

        public AudioCodecType getAudioCodecType() {
            return audioCodecType;
        }

        public String getRoomId() {
            return roomId;
        }

        public String getUserData() {
            return userData;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public boolean isAudioAutoSubscribe() {
            return isAudioAutoSubscribe;
        }

        public void setAudioAutoSubscribe(boolean audioAutoSubscribe) {
            isAudioAutoSubscribe = audioAutoSubscribe;
        }

        public void setAudioCodecType(AudioCodecType audioCodecType) {
            this.audioCodecType = audioCodecType;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public void setUserData(String userData) {
            this.userData = userData;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        @Override
        public String toString() {
            return "RoomParams{" +
                    "roomId='" + roomId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", userId='" + userId + '\'' +
                    ", userData='" + userData + '\'' +
                    ", audioCodecType=" + audioCodecType +
                    ", isAudioAutoSubscribe=" + isAudioAutoSubscribe +
                    '}';
        }

        /**
         * Each value is the string passed to ro_audio_option_codec. setValue() changes the shared
         * constant, so the new string applies everywhere that constant is used.
         */
        public static enum AudioCodecType {
            ISAC("isac"),
            OPUS("opus"),
            PCMU("pcmu");

            private String value;

            AudioCodecType(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }

    /**
     * Holder class that gives lazy, thread-safe creation of the singleton.
     */
    private static class Builder {
        private static final RoomManager INSTANCE = new RoomManager();
    }
}
