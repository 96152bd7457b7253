/*
 * Implements IChatManager on top of the AVDManager, MeetingManager and RoomManager services for a
 * video call. startLogin authenticates and initializes the engine. enterRoom wires the remote and
 * local video views and joins the room with retries, and when setup succeeds it registers the
 * room, user, video, preview and audio-frame listeners held in fields. Those listeners pass
 * connection, leave, message and local media events to the handler and callbacks the app
 * registers, while outgoing chat text is encoded and sent privately to the participant whose user
 * data is "seat". hungupAndFinish drops all registered callbacks and the seat id before releasing
 * the room, and release disposes the engine.
 */
package com.pelnerex.santilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.priladex.avd.Device;
import cn.priladex.avd.MUserManager;
import cn.priladex.avd.MVideo;
import cn.priladex.avd.Room;
import cn.priladex.avd.RoomInfo;
import cn.priladex.avd.User;
import cn.priladex.manager.bean.CommonBean;
import cn.priladex.manager.service.AVDManager;
import cn.priladex.manager.service.EngineConfigure;
import cn.priladex.manager.service.MeetingManager;
import cn.priladex.manager.service.RoomManager;
import cn.priladex.manager.service.Setting;
import cn.priladex.manager.util.MyToast;
import cn.priladex.manager.view.T3VideoView;

import com.pelnerex.ai.commonlib.utils.LogUtils;
import com.pelnerex.ai.doublerecordapi.IChatEventHandler;
import com.pelnerex.ai.doublerecordapi.api.IChatManager;
import com.pelnerex.ai.doublerecordapi.callback.IChatMessageCallback;
import com.pelnerex.ai.doublerecordapi.callback.IChatResultCallback;
import com.pelnerex.ai.doublerecordapi.callback.IChatRoomCallback;
import com.pelnerex.ai.doublerecordapi.callback.ILoginCallBack;
import com.pelnerex.ai.doublerecordapi.callback.IMediaDataCallback;
import com.pelnerex.ai.doublerecordapi.callback.IQueueCallBack;
import com.pelnerex.ai.doublerecordapi.model.BaseModel;
import com.pelnerex.ai.doublerecordapi.model.MsxfChatResult;
import com.pelnerex.ai.doublerecordapi.ui.custom.MsxfChatSignature;
import com.pelnerex.santilib.util.Base64Utils;

import java.util.ArrayList;
import java.util.List;

import tee3.webrtc.NativeCapturerObserver;
import tee3.webrtc.audio.JavaAudioDeviceModule;

public class SanTiChatManager implements IChatManager {

    /**
     * Filled by getSeatUserId and kept for the call; hungupAndFinish clears it for the next one.
     */
    public String seatUserId;
    /**
     * Shared by every instance and built once in the static block; startLogin hands it to
     * setOption whichever credentials are used.
     */
    public static Setting.AVDOption avdOption;
    /**
     * Latches the first dataConnected status so onRoomSuccess fires once per call; hungupAndFinish
     * resets it to false so the next room can report again.
     */
    public boolean isConnected = false;
    /**
     * Set by setScreenSharingView; closeScreenSharingView removes it from MeetingManager only when
     * it has been set, and it keeps its value afterward.
     */
    public T3VideoView screenSharingView;

    static {
        avdOption = new Setting.AVDOption(
                true,
                true,
                true,
                true,
                true,
                CommonBean.LogParams.verbose,
                CommonBean.Resolution.MIDDLE,
                CommonBean.VideoCodec.H264
        );
    }

    /**
     * Stored by the public enterRoom and read by the setup error path, signature results and
     * hungupAndFinish; each use checks for null because hungupAndFinish clears it.
     */
    public IChatRoomCallback mIChatRoomCallback;
    /**
     * Dialog returned by MsxfChatSignature, held so a second showSignatureDialog call can be
     * ignored while it shows and so destorySignView can dismiss it.
     */
    public AlertDialog mSignDialog;

    @Override
    public String getSdkVersionInfo() {
        return "1.0.0";
    }

    /**
     * Counts failed AVDManager.init attempts on this instance across calls. Example: the first
     * three failures move it 0 to 1 to 2 to 3 and each retries; the fourth failure finds it at 3
     * and only shows the toast.
     */
    public int enterRoomFail = 0;

    @Override
    public void startLogin(Context context, final BaseModel model, ILoginCallBack event) {
        // If the engine is already working, login succeeds at once with the same 1111 code the
        // init path reports, skipping authentication and initialization.
        if (EngineConfigure.getInstance().isWorking()) {
            event.onLoginSuccess(1111);
            return;
        }

        // A null model or an empty server URI falls back to the CommonBean defaults for all three
        // credentials; otherwise the model supplies URI, access key and secret key as they are.
        if (model == null || TextUtils.isEmpty(model.getServerURI())) {
            Setting.AVDAuthentication authentication = new Setting.AVDAuthentication(
                    CommonBean.serverURI,
                    CommonBean.accessKey,
                    CommonBean.secretKey
            );
            AVDManager.getInstance().AVDAuthentication(authentication).setOption(avdOption);
        } else {
            Setting.AVDAuthentication authentication = new Setting.AVDAuthentication(
                    model.getServerURI(),
                    model.getAccessKey(),
                    model.getSecretKey()
            );
            AVDManager.getInstance().AVDAuthentication(authentication).setOption(avdOption);
        }
        // Initialization is asynchronous, so the outcome arrives later through the listener:
        // onLoginSuccess on success, or onError with code 500 on failure, where the engine's own
        // message is not passed on.
        AVDManager.getInstance().initAVDEngine(context,
                new AVDManager.InitAVDEngineListener() {
                    @Override
                    public void success() {
                        event.onLoginSuccess(1111);
                    }

                    @Override
                    public void error(String msg) {
                        MsxfChatResult bean = new MsxfChatResult();
                        bean.errCode = 500;
                        bean.errMsg = "初始化错误";
                        event.onError(bean);
                    }
                });
    }

    @Override
    public void getRoute(IQueueCallBack callback) {

    }

    @Override
    public int getQueueTime() {
        return 0;
    }

    @Override
    public String getVideoCallParameter(String customerID, String mobile, String idCard, String busiCode,
                                        String recordType, String recordSelect, String videoSource, String model6,
                                        String userData1, String userData2, String userData3, String userData4) {
        // Returns null for every argument set, so callers must handle a null result.
        return null;
    }

    @Override
    public void enterRoom(Context context, String userData, String serveId, FrameLayout flLocalView,
                          FrameLayout flRemote, boolean hasRemoteOnTop, IChatRoomCallback callback) {
        // Kept before joining so the setup error path in the private enterRoom can call
        // videoFinish.
        mIChatRoomCallback = callback;
        List<T3VideoView> videoViews = new ArrayList<>();
        // Both layouts must actually be T3VideoView instances, or the casts throw
        // ClassCastException. The remote view goes into the list first and the local view second,
        // and that list is handed to setVideoRenders.
        T3VideoView remoteVideoView = (T3VideoView) flRemote;
        videoViews.add(remoteVideoView);
        T3VideoView localVideoView = (T3VideoView) flLocalView;
        videoViews.add(localVideoView);
        // The local view's z-order follows hasRemoteOnTop, while the remote view is always set on
        // top.
        localVideoView.setZOrderOnTop(hasRemoteOnTop);
        remoteVideoView.setZOrderOnTop(true);
        // Only the remote view gets VideoParams here, with client-user for both values; the local
        // view keeps whatever it had.
        MeetingManager.VideoParams videoParams = new MeetingManager.VideoParams("client-user", "client-user");
        remoteVideoView.setVideoParams(videoParams);
        // serveId is used as the room id.
        this.enterRoom(context, serveId, videoViews);
    }


    /**
     * Runs the asynchronous setup chain: init the room, then set renders, camera and microphone
     * callbacks and screen wake, then setup4Auto. An init failure calls this method again with the
     * same arguments.
     */
    private void enterRoom(final Context context, final String roomId, final List<T3VideoView> videoViews) {
        AVDManager.getInstance().init(context,
                new RoomManager.RoomParams(roomId, "client-user", "client-user"),
                new AVDManager.AVDSetupListener() {
                    @Override
                    public void success() {
                        // The camera and microphone callbacks have empty bodies, so their open or
                        // close results and error types are dropped.
                        AVDManager
                                .getInstance()
                                .setVideoRenders(videoViews)
                                .setCameraCallback(new MeetingManager.CameraCallback() {
                                    @Override
                                    public void success(boolean isOpen) {

                                    }

                                    @Override
                                    public void error(int type) {

                                    }
                                })
                                .setMicrophoneCallback(new MeetingManager.MicrophoneCallback() {
                                    @Override
                                    public void success(boolean isOpen) {

                                    }

                                    @Override
                                    public void error(int type) {

                                    }
                                })
                                .keepScreenOn((Activity) context)
                                .setup4Auto(new MeetingManager.SetupCallback() {
                                    @Override
                                    public void success(String s) {
                                        // Listeners are registered only after setup4Auto succeeds,
                                        // so no room, user or media events reach this class before
                                        // then; the preview and audio-frame callbacks feed the
                                        // local media forwarding below.
                                        AVDManager.getInstance().setRoomListener(roomListener);
                                        AVDManager.getInstance().setMVideoListener(mVideoCallback);
                                        AVDManager.getInstance().setMUserManagerListener(userManagerCallback);
                                        MeetingManager.getInstance().getMVideo().setPreviewCallback(mPreviewCallback);
                                        EngineConfigure.getInstance().getAVDEngine().setAudioFrameCallback(mSamplesReadyCallback);
                                    }

                                    @Override
                                    public void error(String s) {
                                        // A setup failure toasts the message and tells the app the
                                        // video ended, unlike init failures, which retry.
                                        MyToast.showToast(context, s, true, true);
                                        if (mIChatRoomCallback != null) {
                                            mIChatRoomCallback.videoFinish();
                                        }
                                    }
                                });

                    }

                    @Override
                    public void error(String s) {
                        // retry up to three times before showing the error
                        if (enterRoomFail < 3) {
                            enterRoomFail++;
                            // The retry reuses the same room id and views and goes through a fresh
                            // init call rather than a loop.
                            enterRoom(context, roomId, videoViews);
                        } else {
                            MyToast.showToast(context, s, true, true);
                        }
                    }
                });
    }

    @Override
    public void switchStreamView(Context context, ViewGroup bigVideoViewCon, ViewGroup smallVideoViewCon, boolean status) {

    }

    @Override
    public void openRemoteDevice(int deviceId) {

    }

    @Override
    public void closeRemoteDevice(int deviceId, boolean isAnim) {

    }

    @Override
    public void reOpenRemoteDevice(Context context, ViewGroup videoViewCon) {

    }

    @Override
    public void setScreenSharingView(int deviceId, FrameLayout videoViewCon) {
        // The container must be a T3VideoView. The seat user is looked up first so the screen
        // stream is bound to that user's id; if no seat user is in the meeting yet, seatUserId
        // stays null and is passed as it is.
        screenSharingView = (T3VideoView) videoViewCon;
        getSeatUserId();
        LogUtils.i("qqq", "setScreenSharingView->" + "--userid:" + seatUserId);
        MeetingManager.VideoParams videoParams = new MeetingManager.VideoParams(seatUserId, "", "",
                MeetingManager.VideoParams.DeviceType.SCREEN);
        screenSharingView.setVideoParams(videoParams);
        // The render is refreshed before the view is added to MeetingManager's view list.
        screenSharingView.updateRender();
        MeetingManager.getInstance().addVideoView(screenSharingView);
    }

    @Override
    public void closeScreenSharingView() {
        if (screenSharingView != null) {
            MeetingManager.getInstance().removeVideoView(screenSharingView);
        }
    }

    /**
     * Fills seatUserId only while it is null or empty, taking the first meeting user whose user
     * data equals seat; once it is set, later calls skip the lookup. With no users or no match the
     * field is left unchanged.
     */
    private void getSeatUserId(){
        if (TextUtils.isEmpty(seatUserId)) {
            List<User> participants = MeetingManager.getInstance().getMeetingUsers();
            LogUtils.i("qqq", "sendChatMsg->participants:" + participants.size());
            if (participants.size() > 0) {
                for (User user : participants) {
                    // Comparing from the literal keeps a user with null user data from throwing.
                    if("seat".equals(user.getUserData())){
                        seatUserId = user.getUserId();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void cancelVideoCall() {

    }

    @Override
    public void playMusic(Context context) {

    }

    @Override
    public void stopMusic() {

    }

    @Override
    public void releaseMusic() {

    }

    @Override
    public void hungupAndFinish() {
        // Resetting isConnected lets the next room raise onRoomSuccess again.
        isConnected = false;
        if(mIChatRoomCallback!=null){
            // videoFinish is sent before the callbacks are cleared; after this no events reach the
            // app until new ones are registered.
            mIChatRoomCallback.videoFinish();
        }
        mChatEventHandler = null;
        mIChatRoomCallback = null;
        mMediaDataCallback = null;
        mMessageCallback = null;
        seatUserId = null;
        // The room is released last, after every forwarding target is null, so any listener event
        // arriving later finds null callbacks and is dropped.
        AVDManager.getInstance().releaseRoom();
    }

    @Override
    public void cancelAndFinish(boolean isSalve, boolean isShowDialog) {

    }

    @Override
    public void release() {
        // Disposes the engine itself, whereas hungupAndFinish only releases the room.
        AVDManager.getInstance().dispose();
    }

    @Override
    public void openLocalDevice() {
        // openCloseCamera toggles, so the state is checked first: opening a camera that is already
        // open does nothing.
        if (!MeetingManager.getInstance().isOpenCamera()) {
            MeetingManager.getInstance().openCloseCamera();
        }
    }

    @Override
    public void closeLocalDevice() {
        if (MeetingManager.getInstance().isOpenCamera()) {
            MeetingManager.getInstance().openCloseCamera();
        }
    }

    @Override
    public void openLocalMicrop() {
        // Same check-then-toggle pattern as the camera, so repeated calls leave the microphone
        // open.
        if (!MeetingManager.getInstance().isOpenMicrophone()) {
            MeetingManager.getInstance().openCloseMicrophone();
        }
    }

    @Override
    public void closeLocalMicrop() {
        if (MeetingManager.getInstance().isOpenMicrophone()) {
            MeetingManager.getInstance().openCloseMicrophone();
        }
    }

    @Override
    public boolean isVoiceHasOpen() {
        return MeetingManager.getInstance().isOpenMicrophone();
    }

    @Override
    public void setCameraDisplayOrientation() {

    }

    @Override
    public void sendChatMsg(String msg) {
        // The text is encoded the way onPrivateData decodes it. If no seat user has been found,
        // seatUserId is null and is passed on to sendPrivateData as it is.
        byte[] payload = str2Base64byte(msg);
        getSeatUserId();
        LogUtils.i("qqq", "sendChatMsg->" + "msg！" + msg + "--userid:" + seatUserId);
        RoomManager.getInstance().getRoom().sendPrivateData(payload, payload.length, seatUserId);
    }

    @Override
    public void sendChatMsg(String msg, IChatResultCallback callback) {
        byte[] payload = str2Base64byte(msg);
        getSeatUserId();
        LogUtils.i("qqq", "sendChatMsg->" + "msg！" + msg + "--userid:" + seatUserId);
        RoomManager.getInstance().getRoom().sendPrivateData(payload, payload.length, seatUserId);
    }

    /**
     * Builds the wire form: the string's bytes in the platform default charset are encoded by
     * Base64Utils, and the bytes of the encoded string are returned. A null msg throws
     * NullPointerException.
     */
    private byte[] str2Base64byte(String msg) {
        return Base64Utils.encode(msg.getBytes()).getBytes();
    }

    @Override
    public void switchCamera() {
        // The preview callback reads the camera type again for each frame, so the rotation sent
        // with frames follows this switch.
        MeetingManager.getInstance().frontBackCameraSwitch();
    }

    @Override
    public void setLandscape(Activity activity) {

    }

    @Override
    public void setPortrait(Activity activity) {

    }

    @Override
    public void setCameraFocusPositionInPreview(int x, int y) {

    }

    @Override
    public void showSignatureDialog(final Activity activity, String baseImagePath, int x, int y) {
        // Only one signature dialog is shown at a time; a call while it is showing does nothing.
        // x and y are not passed on, and 0 is sent for both.
        if (mSignDialog != null && mSignDialog.isShowing()) return;
        // The dialog uses this library's signature_layout. The listener logs and drops a null
        // bitmap, and otherwise passes the bitmap to the room callback if one is still registered.
        mSignDialog = MsxfChatSignature.getInstance().showSignatureDialog(activity, baseImagePath, 0, 0,
                R.layout.signature_layout, new MsxfChatSignature.SignatureListener() {
                    @Override
                    public void onSignatureDone(Bitmap sign) {
                        if (sign == null) {
                            LogUtils.e("SanTiChatManager", "SignDone return bitmap is null");
                            return;
                        }

                        if (mIChatRoomCallback != null) {
                            mIChatRoomCallback.onSignatureDone(sign);
                        }
                    }
                });
    }

    @Override
    public void destorySignView() {
        // Does nothing when no dialog exists; otherwise dismisses it if showing and drops the
        // reference so the next showSignatureDialog builds a new one.
        if (mSignDialog != null) {
            if (mSignDialog.isShowing())
                mSignDialog.dismiss();
            mSignDialog = null;
        }
    }

    @Override
    public void setAudioAndVideoCallbackEnable(boolean audioEnable, boolean videoEnable) {
        // These flags only gate forwarding in the audio and preview callbacks; capture goes on
        // either way. Both start true.
        isAudioCallback = audioEnable;
        isVideoCallback = videoEnable;
    }

    /**
     * Packs a preview frame into the callback's VideoData; the preview callback always passes uid
     * 1 for local frames.
     */
    private IMediaDataCallback.VideoData convertVideoData(int uid, byte[] data, int width, int height, int rotation) {
        IMediaDataCallback.VideoData videoData = new IMediaDataCallback.VideoData();
        videoData.setUid(uid);
        videoData.setData(data);
        videoData.setWidth(width);
        videoData.setHeight(height);
        videoData.setRotation(rotation);
        return videoData;
    }

    /**
     * Mind the argument order: the fourth value is stored as the sample rate and the fifth as
     * channels. The audio callback passes the record's audio format as audioType and an
     * AudioFormat channel mask as channels.
     */
    private IMediaDataCallback.AudioData convertAudioData(int uid, byte[] data, int audioType, int samples, int channels) {
        IMediaDataCallback.AudioData audioData = new IMediaDataCallback.AudioData();
        audioData.setUid(uid);
        audioData.setData(data);
        audioData.setAudioType(audioType);
        audioData.setSampleRate(samples);
        audioData.setChannels(channels);
        return audioData;
    }

    /**
     * Targets registered by the app through the register methods; hungupAndFinish sets all three
     * to null.
     */
    public IChatEventHandler mChatEventHandler;
    public IChatMessageCallback mMessageCallback;
    public IMediaDataCallback mMediaDataCallback;
    /**
     * Receives recorded microphone samples once setup4Auto has installed it on the engine. A
     * channel count of 1 maps to CHANNEL_IN_MONO, and any other count, 2 included, maps to
     * CHANNEL_IN_STEREO. The samples go out as uid 1 only when audio forwarding is on and a media
     * callback is registered.
     */
    public JavaAudioDeviceModule.SamplesReadyCallback mSamplesReadyCallback = new JavaAudioDeviceModule.SamplesReadyCallback() {
        @Override
        public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
            int audioFormat = audioSamples.getAudioFormat();
            int channelCount = audioSamples.getChannelCount();
            int sampleRate = audioSamples.getSampleRate();
            int channelConfig;
            if (channelCount == 1)
                channelConfig = AudioFormat.CHANNEL_IN_MONO;
            else
                channelConfig = AudioFormat.CHANNEL_IN_STEREO;
            byte[] bytes = audioSamples.getData();
            if (isAudioCallback && mMediaDataCallback != null)
                mMediaDataCallback.onLocalAudioDataCallback(convertAudioData(
                        1,
                        bytes, audioFormat, sampleRate, channelConfig));
        }
    };
    /**
     * Called for each camera preview frame once setup4Auto registers it on MVideo. The rotation
     * sent with a frame is 270 for the front camera and 90 for any other, and it falls back to 270
     * if reading the camera type throws.
     */
    public NativeCapturerObserver.PreviewCallback mPreviewCallback = new NativeCapturerObserver.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, int width, int height) {
            int rotate;
            try {
                MVideo.CameraType currentCameraType = MeetingManager.getInstance().getMVideo().getCurrentCameraType();
                if (MVideo.CameraType.front == currentCameraType) {
                    rotate = 270;
                } else {
                    rotate = 90;
                }
            } catch (Throwable e) {
                rotate = 270;
            }
            if (isVideoCallback && mMediaDataCallback != null)
                mMediaDataCallback.onLocalVideoDataCallback(convertVideoData(1, data, width, height, rotate));
        }
    };
    /**
     * Declared after the callbacks above but read only when they run, so the order of initializers
     * does not matter here.
     */
    public boolean isAudioCallback = true;
    public boolean isVideoCallback = true;

    /**
     * Room events: join, leave, status and invite notices are only logged; public and private data
     * are decoded and passed to the message callback, and the first dataConnected status is
     * reported as room success.
     */
    public Room.Listener roomListener = new Room.Listener() {
        @Override
        public void onJoinResult(int result) {
            LogUtils.i("qqq", "roomListener->" + "onJoinResult！");
        }

        @Override
        public void onLeaveIndication(int reason, String fromId) {
            // Reason 810 gets its own log message; the leave reason is not passed to the app here.
            if (810 == reason) {
                LogUtils.i("qqq", "onLeaveIndication->" + "主持人已停止业务办理！");
            } else {
                LogUtils.i("qqq", "roomListener->" + "onLeaveIndication->" + "！");
            }
        }

        @Override
        public void onPublicData(byte[] bytes, int size, String from) {
            // Decoding mirrors str2Base64byte: bytes to string, Base64Utils.decode, then bytes to
            // text in the default charset. size only has to be positive, and the whole array is
            // decoded. Unlike onPrivateData, nothing thrown while decoding is caught here.
            if (bytes != null && size > 0) {
                String base64str = new String(bytes);
                bytes = Base64Utils.decode(base64str);
                String jsonStr = new String(bytes);
                if (mMessageCallback != null) {
                    mMessageCallback.onMessageReceived(from, jsonStr);
                }
                LogUtils.i("qqq", "roomListener->" + "onPublicData->" + jsonStr);
            }
        }

        @Override
        public void onPrivateData(byte[] bytes, int size, String from) {
            if (bytes != null && size > 0) {
                // Anything thrown while decoding or forwarding is caught and printed, so one bad
                // message does not escape the listener.
                try {
                    String base64str = new String(bytes);
                    LogUtils.i("qqq", "roomListener->" + "onPrivateData-> base64str:" + base64str);
                    bytes = Base64Utils.decode(base64str);
                    String jsonStr = new String(bytes);
                    LogUtils.i("qqq", "roomListener->" + "onPrivateData-> jsonStr:" + jsonStr);
                    if (mMessageCallback != null) {
                        mMessageCallback.onMessageReceived(from, jsonStr);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAppDataNotify(String key, String value) {
            LogUtils.i("qqq", "roomListener->" + "onAppDataNotify->key:" + key + "--value:" + value);
        }

        @Override
        public void onRoomStatusNotify(RoomInfo.RoomStatus roomStatus) {
            LogUtils.i("qqq", "roomListener->" + "onRoomStatusNotify->status:" + roomStatus.name());
        }

        @Override
        public void onConnectionStatus(Room.ConnectionStatus connectionStatus) {
            LogUtils.i("qqq", "roomListener->" + "onConnectionStatus->status:" + connectionStatus.name());
            // Only the first dataConnected status after a reset reaches the handler, because
            // isConnected then latches true. Example: two dataConnected notices in a row raise
            // onRoomSuccess once, with the status name and fixed arguments 0 and 1, and the second
            // is only logged.
            if (!isConnected) {
                if (Room.ConnectionStatus.dataConnected.name().equals(connectionStatus.name())) {
                    isConnected = true;
                    //连接成功
                    if (mChatEventHandler != null) {
                        mChatEventHandler.onRoomSuccess(connectionStatus.name(), 0, 1);
                    }
                }
            }
        }

        @Override
        public void onOutgoingInviteStatusNotify(int type, String roomId, String addr, int status, String msg) {
            LogUtils.i("qqq", "roomListener->" + "onOutgoingInviteStatusNotify->addr:" + addr + "--amsg:" + msg);
        }
    };

    /**
     * User events: joins, updates, status and data are only logged; both leave overloads pass the
     * leaving user's agent to onLeaveRoom if a handler is registered.
     */
    public MUserManager.Listener userManagerCallback = new MUserManager.Listener() {
        @Override
        public void onUserJoinNotify(User user) {
            LogUtils.i("qqq", "userManagerCallback->" + "onUserJoinNotify->user:" + user.toString());
        }

        @Override
        public void onUserLeaveNotify(User user) {
            LogUtils.i("qqq", "userManagerCallback->" + "onUserLeaveNotify->user:" + user.toString());
            if (mChatEventHandler != null) {
                mChatEventHandler.onLeaveRoom(user.getUserAgent());
            }
        }

        @Override
        public void onUserLeaveNotify(int reason, User user) {
            LogUtils.i("qqq", "userManagerCallback->" + "onUserLeaveNotify->user:" + user.toString());
            if (mChatEventHandler != null) {
                mChatEventHandler.onLeaveRoom(user.getUserAgent());
            }
        }

        @Override
        public void onUserUpdateNotify(User user) {
            LogUtils.i("qqq", "userManagerCallback->" + "onUserUpdateNotify->user:" + user.toString());
        }

        @Override
        public void onUserStatusNotify(int status, String fromId) {
            LogUtils.i("qqq", "userManagerCallback->" + "onUserUpdateNotify->fromId:" + fromId);
        }

        @Override
        public void onUserDataNotify(String userData, String fromId) {
            LogUtils.i("qqq", "userManagerCallback->" + "onUserDataNotify->fromId:" + fromId);
        }
    };
    /**
     * Video events are only logged, except that a local publish result also sets camera data for
     * the publishing device.
     */
    public MVideo.Listener mVideoCallback = new MVideo.Listener() {
        @Override
        public void onCameraStatusNotify(Device.DeviceStatus deviceStatus, String fromId) {
            LogUtils.i("qqq", "mVideoCallback->" + "onCameraStatusNotify->fromId:" + fromId);
        }

        @Override
        public void onCameraDataNotify(int stamp, String data, String fromId) {
            LogUtils.i("qqq", "mVideoCallback->" + "onCameraDataNotify->fromId:" + fromId);
        }

        @Override
        public void onPublishCameraNotify(MVideo.Camera camera) {
            LogUtils.i("qqq", "mVideoCallback->" + "onPublishCameraNotify->camera:" + camera.toString());
        }

        @Override
        public void onUnpublishCameraNotify(MVideo.Camera camera) {
            LogUtils.i("qqq", "mVideoCallback->" + "onUnpublishCameraNotify->camera:" + camera.toString());
        }

        @Override
        public void onSubscribeResult(int result, String fromId) {
            LogUtils.i("qqq", "mVideoCallback->" + "onSubscribeResult->fromId:" + fromId.toString());
        }

        @Override
        public void onUnsubscribeResult(int result, String fromId) {
            LogUtils.i("qqq", "mVideoCallback->" + "onUnsubscribeResult->fromId:" + fromId.toString());
        }

        @Override
        public void onPublishLocalResult(int result, String fromId) {
            LogUtils.i("qqq", "mVideoCallback->" + "onPublishLocalResult->fromId:" + fromId.toString());
            // Runs on every local publish result whatever its result code, with stamp 0 and a
            // fixed JSON value naming the client video.
            MeetingManager.getInstance().getMVideo().updateCameraData(fromId, 0, "{\"video_name\":\"client-video\"}");
        }

        @Override
        public void onUnpublishLocalResult(int result, String fromId) {
            LogUtils.i("qqq", "mVideoCallback->" + "onUnpublishLocalResult->fromId:" + fromId.toString());
        }
    };

    @Override
    public void registerChatEventHandler(IChatEventHandler handler) {
        // Replaces any earlier handler; it receives room success and leave events and is cleared
        // by hungupAndFinish.
        mChatEventHandler = handler;
    }

    @Override
    public void registerMediaCallbackEvent(IMediaDataCallback callback) {
        // Receives local audio and video frames, subject to the flags set by
        // setAudioAndVideoCallbackEnable.
        mMediaDataCallback = callback;
    }

    @Override
    public void registerChatMessageCallbackEvent(IChatMessageCallback callback) {
        // Receives decoded public and private room data with the sender's id.
        mMessageCallback = callback;
    }
}
