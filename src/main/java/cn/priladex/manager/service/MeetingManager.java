/*
 * Acts as a single shared front end over one conference room's video, screen-share, audio and user
 * modules, and keeps a list of T3VideoView slots bound to the right streams. init() takes the
 * modules from the room held by RoomManager and installs CallbackManager's listeners. setup4Auto
 * then installs an RxBus handler that reacts to meeting events by subscribing to streams, binding
 * them to free views, unbinding them and reporting to the camera and microphone callbacks. The
 * public device and view methods share the module fields and videoViewList; most of them only log
 * initErrorMsg until init() has succeeded. dispose() undoes init and setup so the next meeting
 * starts over.
 */
package cn.priladex.manager.service;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.MAudio;
import cn.priladex.avd.MScreen;
import cn.priladex.avd.MUserManager;
import cn.priladex.avd.MVideo;
import cn.priladex.avd.Room;
import cn.priladex.avd.Tlog;
import cn.priladex.avd.User;
import cn.priladex.avd.VideoOptions;
import cn.priladex.manager.bean.RxBusMsgObj;
import cn.priladex.manager.util.RxBus;
import cn.priladex.manager.util.StringUtils;
import cn.priladex.manager.view.T3VideoView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 本类为管理会议的类，主要实现较为灵活的管理会议
 */
public class MeetingManager implements IBaseService {

    private static final String TAG = "MeetingManager";
    /**
     * Cap on subscribed remote cameras; when a new camera is published while this many are
     * subscribed, it is not subscribed and hasVideoFree is set instead.
     */
    private static final int MAX_VIDEO_SUB_NUM = 10;


    /**
     * The four room modules are null before init() and after dispose(); most public methods check
     * for null and return early with a warning.
     */
    private MVideo mVideo;
    private MScreen mScreen;
    private MAudio mAudio;
    private MUserManager userManager;

    /**
     * The RxBus subscription made by RxBusMesHandlerInit; it is replaced on each setup and
     * released in dispose().
     */
    private Disposable disposable;
    private CameraCallback cameraCallback;
    private MicrophoneCallback microphoneCallback;
    private SpeakerCallback speakerCallback;
    private SetupCallback setupCallback;

    /**
     * Facing used by openCloseCamera() and resetAllVideo() when publishing; frontBackCameraSwitch
     * flips it and dispose resets it to front.
     */
    private MVideo.CameraType defaultCamera = MVideo.CameraType.front;

    /**
     * Bitrate range in bps applied to the local camera when its publish succeeds; the default of 0
     * means the range is not applied.
     */
    private int maxBitrate;
    private int minBitrate;

    /**
     * Pool of views that streams are bound to. Order matters: index 0 is the main view for
     * displayVideoRefresh(true), and userLeaveRefresh shifts later views forward.
     */
    private List<T3VideoView> videoViewList = new ArrayList<>();
    private boolean isAutoMode;

    /**
     * Makes repeat init() calls return "0" at once; only dispose() clears it.
     */
    private boolean isMeetingInit;
    /**
     * Set when a remote camera was skipped because the subscription cap was reached. A later
     * unpublish that brings the published count under the cap clears it and re-runs
     * subscribeAllVideo.
     */
    private boolean hasVideoFree;

    /**
     * Logged by every guarded method. init() overwrites it with the specific failure reason, so
     * later warnings say why setup failed.
     */
    private String initErrorMsg = "MeetingManager 尚未初始化，请调用init()初始化！";
    private Activity activity;
    private boolean isEnableReleaseVideoView = true;//控制释放时是否销毁VideoViewList中的View


    /**
     * Private, so the only instance is the one held by Builder.
     */
    private MeetingManager() {
    }

    /**
     * Disposes the previous subscription first; without that, a second setup4Auto call would leave
     * two handlers and each event would be handled twice.
     */
    private void RxBusMesHandlerInit() {
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = RxBus.getInstance().toObservable(RxBusMsgObj.class).subscribe(new Consumer<RxBusMsgObj>() {
            @Override
            public void accept(RxBusMsgObj rxMsg) throws Exception {
                String deviceId = null;
                User user = null;
                int resultCode = 0;

                // The body type decides which locals get filled: CallbackParams gives a result and
                // a source id, Camera and ScreenWindow give only an id, User is for user-leave
                // events and Integer is a bare result. Other bodies keep the defaults, so
                // resultCode stays 0 and counts as success.
                Object msgObj = rxMsg.getMsgBody();
                if (msgObj instanceof CallbackParams) {
                    resultCode = ((CallbackParams) msgObj).result;
                    deviceId = ((CallbackParams) msgObj).fromId;
                } else if (msgObj instanceof MVideo.Camera) {
                    deviceId = ((MVideo.Camera) msgObj).getId();
                } else if (msgObj instanceof User) {
                    user = (User) msgObj;
                } else if (msgObj instanceof Integer) {
                    resultCode = (Integer) msgObj;
                } else if (msgObj instanceof MScreen.ScreenWindow) {
                    deviceId = ((MScreen.ScreenWindow) msgObj).getId();
                }


                switch (rxMsg.getMsgTag()) {
                    case Meeting_onPublishLocalCameraNotify:
                        // The bitrate range is set on the published device id before the callback
                        // runs, and only when both bounds are positive.
                        if (minBitrate > 0 && maxBitrate > 0) {
                            mVideo.setVideoBitrate(deviceId, minBitrate, maxBitrate);
                        }
                        if (cameraCallback != null) {
                            if (resultCode == 0) {
                                cameraCallback.success(true);
                            } else {
                                cameraCallback.error(resultCode);
                            }
                        }
                        // On failure, closeCamera unpublishes the camera if it is still
                        // published. On success the local preview is bound to a free
                        // view.
                        if (resultCode != 0) {
                            Log.w(TAG, "发布本地视频失败 code：" + resultCode);
                            closeCamera();
                        } else {
                            attachRender(deviceId);
                        }
                        break;

                    case Meeting_onPublishCameraNotify:
                        // Counts cameras already subscribed. At the cap, the new camera is only
                        // flagged through hasVideoFree and left unsubscribed.
                        if (mVideo.getSubscribedCameras().size() >= MAX_VIDEO_SUB_NUM) {
                            hasVideoFree = true;
                        } else {
                            mVideo.subscribe(deviceId);
                        }
                        break;
                    case Meeting_onPublishScreenNotify:
                        // Screens are subscribed without any cap.
                        mScreen.subscribe(deviceId);
                        break;
                    // Both results mean a stream is ready to render, so the device is given the
                    // view chosen by getFreeRender.
                    case Meeting_onSubscribeResult:
                    case Meeting_onSubscribeScreenResult:
                        attachRender(deviceId);
                        break;


                    case Meeting_onUnpublishCameraNotify:
                        // The local camera's own unpublish is ignored here; that path is handled
                        // by Meeting_onUnpublishLocalResult, and return leaves accept for this
                        // message.
                        if (mVideo.isSelfDevice(deviceId)) {
                            return;
                        }
                        mVideo.unsubscribe(deviceId);
                        detachRender(deviceId);
                        // Example: 11 cameras published and 10 subscribed sets the flag. If one
                        // leaves and getPublishedCameras returns 10, the flag stays. When it
                        // returns 9, the flag is cleared and every published camera is subscribed.
                        if (mVideo.getPublishedCameras().size() < MAX_VIDEO_SUB_NUM && hasVideoFree) {
                            hasVideoFree = false;
                            subscribeAllVideo();
                        }
                        break;
                    case Meeting_onUnpublishScreenNotify:
                        mScreen.unsubscribe(deviceId);
                        detachRender(deviceId);
                        // A screen unpublish frees a view too, so the same catch-up runs here; the
                        // check is still against the published camera count.
                        if (mVideo.getPublishedCameras().size() < MAX_VIDEO_SUB_NUM && hasVideoFree) {
                            hasVideoFree = false;
                            subscribeAllVideo();
                        }
                        break;

                    case Meeting_onUserLeaveNotify:
                        userLeaveRefresh(user);
                        break;

                    // Open reports success(true) and close reports success(false); any nonzero
                    // code goes to error instead.
                    case Meeting_onOpenMicrophone:
                        if (microphoneCallback != null) {
                            if (resultCode == 0) {
                                microphoneCallback.success(true);
                            } else {
                                microphoneCallback.error(resultCode);
                            }
                        }
                        break;

                    case Meeting_onCloseMicrophone:
                        if (microphoneCallback != null) {
                            if (resultCode == 0) {
                                microphoneCallback.success(false);
                            } else {
                                microphoneCallback.error(resultCode);
                            }
                        }
                        break;

                    case Meeting_onUnpublishLocalResult:
                        // The local preview is unbound by its device id, and the camera callback
                        // hears success(false) whatever the result code.
                        detachRender(deviceId);
                        if (cameraCallback != null) {
                            cameraCallback.success(false);
                        }
                        break;
                    default:
                }

            }
        });
    }

    /**
     * Chooses the view for a device in two passes. First it looks at views labelled with the
     * device owner's user id that show nothing. A CAMERA-typed view qualifies only if the id is a
     * subscribed camera, a SCREEN-typed view only if it is a subscribed screen, and an untyped
     * view qualifies at once. Failing that, it takes the first empty, unlabelled view. Returns
     * null for an empty id or when no view fits.
     */
    private T3VideoView getFreeRender(String deviceId) {
        if (!StringUtils.isNotEmpty(deviceId)) {
            return null;
        }
        String userId = userManager.getOwnerId(deviceId);
        T3VideoView freeVideoView = null;

        Log.i("qqq", "getFreeRender->--userid:" + userId);
        Log.i("qqq", "getFreeRender->--videoViewList:" + videoViewList.size());

        for (T3VideoView videoView : videoViewList) {
            // Unlabelled views are left for the second pass.
            if (!StringUtils.isNotEmpty(videoView.getVideoParams().getUserId())) {
                continue;
            }

            if (videoView.getVideoParams().getUserId().equals(userId)) {
                // A view of this user that already shows a stream is not taken.
                if (videoView.hasVideo()) {
                    continue;
                }
                if (videoView.getVideoParams().getDeviceType() != null) {
                    if (videoView.getVideoParams().getDeviceType() == VideoParams.DeviceType.CAMERA) {
                        List<MVideo.Camera> cameras = mVideo.getSubscribedCameras();
                        for (MVideo.Camera camera : cameras) {
                            if (deviceId.equals(camera.getId())) {
                                freeVideoView = videoView;
                                break;
                            }
                        }
                    } else if (videoView.getVideoParams().getDeviceType() == VideoParams.DeviceType.SCREEN) {
                        for (MScreen.ScreenWindow screenWindow : mScreen.getSubscribedScreens()) {
                            if (deviceId.equals(screenWindow.getId())) {
                                freeVideoView = videoView;
                                break;
                            }
                        }
                    }

                } else {
                    freeVideoView = videoView;
                }
                // 设备未被订阅时继续查找该用户的其他View
                if (freeVideoView != null) {
                    break;
                }
            }
        }
        if (freeVideoView != null) {
            return freeVideoView;
        }

        // Fallback: the first view that has no stream and no user label.
        for (T3VideoView videoView : videoViewList) {
            if (!videoView.hasVideo() && TextUtils.isEmpty(videoView.getVideoParams().getUserId())) {
                freeVideoView = videoView;
                break;
            }
        }
        return freeVideoView;
    }

    /**
     * The holder class is loaded on the first call, so the JVM creates the instance lazily and
     * exactly once.
     */
    public static MeetingManager getInstance() {
        return Builder.INSTANCE;
    }

    /**
     * 释放List中的视频
     */
    private void releaseVideo() {
        if (videoViewList == null) {
            return;
        }

        // Each bound view is unbound through detachRender, which needs mVideo; that is why
        // dispose() calls this before clearing mVideo.
        for (int i = 0; i < videoViewList.size(); i++) {
            T3VideoView videoView = videoViewList.get(i);

            if (videoView.hasVideo()) {
                Tlog.i(TAG, "MeetingManager dispose videoView: " + videoView);
                detachRender(videoView);
            }
            if (isEnableReleaseVideoView) {
                videoView.dispose();
            }
        }

        // Lets go of the caller's list: the next meeting's views come through setVideoRenders or
        // resetVideoList.
        videoViewList = new ArrayList<>();
    }

    /**
     * 用户离开的时候，将其后面的视频整体前移，以下代码用于刷新View
     */
    private void userLeaveRefresh(User user) {
        // A null user, or a user with no labelled view, leaves every view untouched.
        if (user == null) {
            return;
        }

        List<VideoParams> paramsArrayList = new ArrayList<>();
        List<Bitmap> bitmaps = new ArrayList<>();

        // Index of the leaving user's view. Views before it are skipped by the continue and are
        // never reset.
        int index = -1;
        for (T3VideoView videoView : videoViewList) {
            // Example: views [A,B,C,D] with B leaving gives index 1. C and D have their bitmaps
            // and cloned params saved and are unbound, and B, C and D are all reset.
            if (user.getUserId().equals(videoView.getVideoParams().getUserId())) {//标记Free_View的位置
                index = videoViewList.indexOf(videoView);
            } else if (index == -1) {
                continue;

            } else {
                // 需要前移的Video操作
                bitmaps.add(videoView.getImageBitmap());
                paramsArrayList.add(videoView.getVideoParams().clone());
                detachRender(videoView); // 断开对应ID视频源的监听
            }

            //最后所有的Video操作
            videoView.recoverVideoParams(); // 恢复videoView的默认标记信息
            videoView.recoverBackground();// 恢复背景

        }

        // Nothing follows the leaving user's view, so there is nothing to shift.
        if (paramsArrayList.size() == 0) { // 没有需要刷新的则退出刷新
            return;
        }

        // The last slot ends up empty after the shift, so it is unbound and reset explicitly.
        T3VideoView lastVideoView = videoViewList.get(videoViewList.size() - 1);
        detachRender(lastVideoView);
        lastVideoView.recoverVideoParams();
        lastVideoView.recoverBackground();

        for (int i = 0; i < paramsArrayList.size(); i++) {
            VideoParams videoParams = paramsArrayList.get(i);
            // The first saved entry without a user id stops the shift; later saved entries are not
            // placed.
            if (!StringUtils.isNotEmpty(videoParams.getUserId())) {
                break;
            }

            // The target index stays in range because each saved entry came from a position after
            // index. In the example, C's params go to slot 1 and D's to slot 2.
            T3VideoView videoView = videoViewList.get(index + i);
            videoView.setVideoParams(videoParams);
            videoView.setImageBitmap(bitmaps.get(i));

            String deviceId = videoParams.getDeviceId();
            // Views whose saved params carry no device id get their label and bitmap back but no
            // stream.
            if (StringUtils.isNotEmpty(deviceId)) {
                attachRender(videoView, deviceId);
            }
        }
    }


    /**
     * 添加Video View
     */
    public void addVideoView(T3VideoView videoView) {
        // After appending, one pending stream, if any, is bound to the first empty view.
        if (videoView == null) {
            return;
        }
        videoViewList.add(videoView);
        displayVideoRefresh(false);
    }


    /**
     * 将video流绑定到View上
     */
    public void attachRender(T3VideoView videoView, String deviceId) {
        // A view already showing a stream is unbound first, so one render is not attached twice.
        // setVideo records the new device id on the view, and detachRender clears it later with
        // setVideo(null).
        if (mVideo == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }

        if (videoView.hasVideo()) {
            detachRender(videoView);
        }
        mVideo.attachRender(deviceId, videoView.getRender());
        videoView.setVideo(deviceId);
    }

    /**
     * 处理视频渲染
     *
     * @param deviceId 视频流的Device ID
     */
    public void attachRender(String deviceId) {
        // Unlike the two-argument overload, the view is chosen here by getFreeRender. Binding is
        // skipped when no view fits or its render or surface renderer is missing.
        T3VideoView videoView = getFreeRender(deviceId);
        if (videoView == null) {
            Tlog.w(TAG, "videoView is null");
            return;
        }
        if (videoView.getRender() == null) {
            Tlog.w(TAG, "render is null");
            return;
        }
        if (videoView.getRender().surfaceViewRenderer == null) {
            Tlog.w(TAG, "surfaceViewRender is null");
            return;
        }

        if (videoView.hasVideo()) {
            detachRender(videoView);
        }
        mVideo.attachRender(deviceId, videoView.getRender());
        videoView.setVideo(deviceId);
    }

    //isHigh: true 高清，false 低清。默认是false
    //每切换一次调用，进行切换
    private boolean isHigh = false;

    /**
     * 切换订阅视频的质量
     */
    public void changeQuality() {
        // Applies the quality that isHigh currently names to every subscribed camera, then flips
        // it. The first call sets low quality and shows "低质量视频: n"; the next sets high.
        List<MVideo.Camera> cameras = mVideo.getSubscribedCameras();

        Toast.makeText(AVDEngine.instance().getContext(), (isHigh ? "高质量视频" : "低质量视频") + ": " + cameras.size(), Toast.LENGTH_SHORT).show();

        for (MVideo.Camera camera : cameras) {
            mVideo.changeSubscribedVideoQuality(camera.getId(), isHigh ? VideoOptions.VideoQuality.quality_high : VideoOptions.VideoQuality.quality_low);
        }
        isHigh = !isHigh;
    }

    /**
     * 关闭摄像头
     */
    public void closeCamera() {
        if (mVideo == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }

        // Only unpublishes when the camera is published; the outcome arrives later as
        // Meeting_onUnpublishLocalResult.
        if (mVideo.ispublishedLocalCamera()) {
            mVideo.unpublishLocalCamera();
            LogHelper.getInstance().appendLog("取消发布本地摄像头").printLog();
        }
    }

    /**
     * 关闭麦克风
     */
    public void closeMicrophone() {
        if (mAudio == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }

        // A nonzero synchronous result goes to the error callback at once; success is reported
        // later through the Meeting_onCloseMicrophone event.
        int result = mAudio.closeMicrophone();
        LogHelper.getInstance().appendLog("关闭麦克风").printLog();
        if (result != 0) {
            if (microphoneCallback != null) {
                microphoneCallback.error(result);
            }
            LogHelper.getInstance().appendLog("○  关闭麦克风失败").printLog();
        }
    }

    /**
     * 关闭免提
     */
    public void closeSpeaker() {
        if (mAudio == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }
        // Unlike openCloseSpeaker, no speaker callback is called.
        mAudio.setHandFree(false);
        LogHelper.getInstance().appendLog("关闭免提").printLog();
    }

    /**
     * Does nothing for a view showing no stream; otherwise it unbinds the render and clears the
     * view's recorded device id.
     */
    public void detachRender(T3VideoView videoView) {
        if (mVideo == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }

        if (!videoView.hasVideo()) {
            return;
        }
        mVideo.detachRender(videoView.getRender());
        videoView.setVideo(null);
    }

    /**
     * 解绑流监听
     */
    public void detachRender(String deviceId) {
        // Only the first view whose video id matches is unbound.
        if (!StringUtils.isNotEmpty(deviceId)) {
            return;
        }

        for (T3VideoView videoView : videoViewList) {
            if (deviceId.equals(videoView.getVideoId())) {
                detachRender(videoView);
                break;
            }
        }
    }

    /**
     * Unbinds the render but never calls setVideo(null), so the view keeps its recorded device id.
     */
    public void detachRenderNoClearVideoParam(T3VideoView videoView) {
        if (mVideo == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }
        if (!videoView.hasVideo()) {
            return;
        }
        mVideo.detachRender(videoView.getRender());
    }


    /**
     * 分配视频流的置放空位置
     *
     * @param takeMainRender //是否需要第一个View的播放权限
     */
    public void displayVideoRefresh(boolean takeMainRender) {

        // Binds at most one stream per call: the first empty view, skipping index 0 when
        // takeMainRender is set, gets a free camera, or else a free screen, and the loop then
        // stops. Example: with three empty views and two unbound cameras, one call binds only the
        // first camera.
        for (T3VideoView videoView : videoViewList) {
            if (takeMainRender) { // 如果有要为“主副角色”动态变化的View，跳过主View
                if (videoViewList.indexOf(videoView) == 0) {
                    continue;
                }
            }
            if (!videoView.hasVideo()) {
                MVideo.Camera freeCamera = getFreeCamera(videoViewList);
                if (null != freeCamera) {
                    attachRender(videoView, freeCamera.getId());
                    break;
                } else {
                    MScreen.ScreenWindow freeScreen = getFreeScreen(videoViewList);
                    if (freeScreen != null) {
                        attachRender(videoView, freeScreen.getId());
                        break;
                    }
                }
            }
        }
    }


    @Override
    public void dispose() {
        // The RxBus handler is dropped first so no events arrive during teardown, and the views
        // are released while mVideo is still set. Callbacks, bitrates and the view-release switch
        // keep their values.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        // 清除所有正在占用的内存
        releaseVideo();

        mVideo = null;
        mScreen = null;
        mAudio = null;
        userManager = null;
        defaultCamera = MVideo.CameraType.front;
        isMeetingInit = false;
        activity = null;
        hasVideoFree = false;
    }

    /**
     * 开关camera2
     *
     * @param enable 是否使用
     */
    public MeetingManager enableCamera2API(boolean enable) {
        // A static MVideo setting that works before init(); it returns this for chaining.
        MVideo.enableCamera2API(enable);
        return this;
    }

    /**
     * 开关释放时是否销毁VideoViewList中的View
     */
    public MeetingManager enableReleaseVideoViewList(boolean isEnableReleaseVideoView) {
        this.isEnableReleaseVideoView = isEnableReleaseVideoView;
        return this;
    }

    /**
     * 开关GPU编码
     *
     * @param enable //是否使用
     */
    public MeetingManager enableTextureCodec(boolean enable) {
        // Static MVideo setting, chainable, usable before init().
        MVideo.enableTexture(enable);
        return this;
    }


    public void frontBackCameraSwitch() {
        if (mVideo == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }
        // The stored facing is flipped along with the device switch, so isFrontCamera() and later
        // publishes follow the camera actually in use.
        defaultCamera = (defaultCamera == MVideo.CameraType.front) ?
                MVideo.CameraType.back : MVideo.CameraType.front;
        mVideo.switchToLocalCamera();
    }


    /**
     * 获取第一视频源对象。注意：这里没有对列表里面的participant移除返回的Camera对象，请使用者注意。
     *
     * @param videoViewList 要被获取视频的选择范围
     */
    public MVideo.Camera getFreeCamera(List<T3VideoView> videoViewList) {
        if (mVideo == null) {
            Log.w(TAG, initErrorMsg);
            return null;
        }

        // The candidates are the subscribed cameras plus the current local camera when it is
        // published. Any candidate already shown by a view in the given list is removed, and the
        // first remaining one is returned. Example: subscribed [c1,c2], local l published, a view
        // shows c1, so c2 is returned.
        List<MVideo.Camera> participants = mVideo.getSubscribedCameras();
        if (mVideo.ispublishedLocalCamera()) { //本地视频
            mVideo.getCurrentCameraId();
            participants.add(mVideo.getCamera(mVideo.getCurrentCameraId()));

        }

        for (T3VideoView videoView : videoViewList) {
            if (videoView.hasVideo()) {
                for (MVideo.Camera camera : participants) {
                    // The break right after remove ends this inner loop, so iteration does not go
                    // on over the changed list.
                    if (videoView.getVideoId().equals(camera.getId())) {
                        participants.remove(camera);
                        break;
                    }
                }
            }
        }
        if (participants.size() == 0) {
            return null;
        }
        return participants.get(0);
    }

    /**
     * 获取一个没有视频播放的桌面共享数据对象
     */
    public MScreen.ScreenWindow getFreeScreen(List<T3VideoView> videoViewList) {
        if (mScreen == null) {
            Log.w(TAG, initErrorMsg);
            return null;
        }

        // Same elimination as getFreeCamera, over subscribed screens only, with no local entry.
        List<MScreen.ScreenWindow> subscribedScreens = mScreen.getSubscribedScreens();

        for (T3VideoView videoView : videoViewList) {
            if (videoView.hasVideo()) {

                for (MScreen.ScreenWindow screenWindow : subscribedScreens) {
                    if (videoView.getVideoId().equals(screenWindow.getId())) {
                        subscribedScreens.remove(screenWindow);
                        break;
                    }
                }
            }
        }
        if (subscribedScreens.size() == 0) {
            return null;
        }
        return subscribedScreens.get(0);

    }

    public MAudio getMAudio() {
        return mAudio;
    }

    public MUserManager getMUserManager() {
        return userManager;
    }

    public MVideo getMVideo() {
        return mVideo;
    }

    /**
     * Puts the local user first, then every participant from index 0 to the participant count. It
     * reads userManager, so it needs a successful init().
     */
    public List<User> getMeetingUsers() {
        List<User> userList = new ArrayList<>();

        userList.add(userManager.getSelfUser());
        userList.addAll(userManager.getParticipants(0, userManager.getParticipantsCount()));

        return userList;
    }

    public MScreen getScreen() {
        return mScreen;
    }

    @Override
    public String init() {
        // Returns "0" for success, both on the first call and on any repeat; on failure it returns
        // the message text, which is also stored in initErrorMsg.
        if (isMeetingInit) {
            return "0";
        }

        Room room = RoomManager.getInstance().getRoom();
        // A room must already have been obtained through RoomManager.
        if (room == null) {
            initErrorMsg = "room尚未初始化，请先获取房间，如已获取房间则检查房间是否获取成功！";
            Log.w(TAG, initErrorMsg);
            return initErrorMsg;
        }

        mVideo = MVideo.getVideo(room);
        mScreen = MScreen.getScreen(room);
        mAudio = MAudio.getAudio(room);
        userManager = MUserManager.getUserManager(room);

        if (mVideo == null || mAudio == null || userManager == null) {
            initErrorMsg = "MeetingManager 初始化失败，传入的room异常";
            Log.w(TAG, initErrorMsg);

            LogHelper.getInstance().appendLog("┣  ○  cn.priladex.manager :: MeetingManager.init() -> 失败，获取 mVideo、mAudio 为空").printLog();
            return initErrorMsg;
        }
        // On success the accumulated setup log is printed and its buffer cleared.
        LogHelper.getInstance().appendLog("┗  ●  cn.priladex.manager :: MeetingManager.init() -> 成功").printLog().logBufferClear();

        // SDK events from all four modules are routed to the listeners held by CallbackManager.
        mVideo.setListener(CallbackManager.getInstance().getMVideoCallback());
        mScreen.setListener(CallbackManager.getInstance().getMScreenCallback());
        userManager.setListener(CallbackManager.getInstance().getMUserManagerCallback());
        mAudio.setListener(CallbackManager.getInstance().getMAudioCallback());

        // The flag is set before Meeting_initComplete is posted, so any handler checking
        // isMeetingInit sees true.
        isMeetingInit = true;
        RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.Meeting_initComplete));

        return "0";
    }

    /**
     * 获得编码的开关状态
     */
    public boolean isEnableTextureCodec() {
        return MVideo.isEnableTexture();
    }

    public boolean isFrontCamera() {
        return defaultCamera == MVideo.CameraType.front;
    }

    /**
     * 获取免提扬声器状态
     *
     * @return: TRUE表示打开免提扬声器，FALSE免提扬声器关闭。
     */
    public boolean isHandFree() {
        // When not initialised, the speaker callback also receives the error message, and false is
        // returned.
        if (mAudio == null) {
            Log.w(TAG, initErrorMsg);
            if (speakerCallback != null) {
                speakerCallback.error(initErrorMsg);
            }
            return false;
        }
        return mAudio.isHandFree();
    }

    /**
     * 检测初始化是否成功
     *
     * @return 初始化后返回true
     */
    public boolean isMeetingInit() {
        return isMeetingInit;
    }

    /**
     * 检测是否已经开启摄像头
     *
     * @return 开启后返回true
     */
    public boolean isOpenCamera() {
        if (mVideo == null) {
            Log.w(TAG, initErrorMsg);
            return false;
        }

        // Reports whether the local camera is published, not whether the hardware is on.
        return mVideo.ispublishedLocalCamera();
    }

    /**
     * 检测是否开启麦克风
     *
     * @return: TRUE表示打开麦克风，FALSE麦克风没有打开。
     */
    public boolean isOpenMicrophone() {
        if (mAudio == null) {
            Log.w(TAG, "MeetingManager 尚未初始化，请调用init()初始化！");
            return false;
        }

        return mAudio.isOpenMicrophone();
    }


    /**
     * 保持屏幕常亮方式
     */
    public MeetingManager keepScreenOn(Activity activity) {
        // Adds FLAG_KEEP_SCREEN_ON to the given activity's window; it does not depend on init().
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return this;
    }

    /**
     * 发布本地摄像头
     */
    public void openCamera(MVideo.CameraType type) {

        if (mVideo == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }

        // A no-op when the camera is already published. The result arrives as
        // Meeting_onPublishLocalCameraNotify, and defaultCamera is left unchanged.
        if (!mVideo.ispublishedLocalCamera()) {
            mVideo.publishLocalCamera(type);
            LogHelper.getInstance().appendLog("发布本地摄像头").printLog();
        }
    }

    public void openCloseCamera() {
        LogHelper logHelper;
        // Toggles on the current publish state and uses defaultCamera when publishing. A
        // synchronous publish failure goes to cameraCallback.error; an unpublish failure is only
        // logged.
        if (mVideo.ispublishedLocalCamera()) {
            int result = mVideo.unpublishLocalCamera();
            logHelper = LogHelper.getInstance().appendLog("取消发布本地摄像头 -> " + (result != 0 ? "失败:" + result : "成功"));
            logHelper.printLog();
        } else {
            int result = mVideo.publishLocalCamera(defaultCamera);
            logHelper = LogHelper.getInstance().appendLog("发布本地摄像头 -> " + (result != 0 ? "失败:" + result : "成功"));
            logHelper.printLog();
            if (result != 0) {
                if (cameraCallback != null) {
                    cameraCallback.error(result);
                }
            }
        }
    }

    public void openCloseCamera(Activity activity) {
        // Toggles at once when the camera permission is granted, otherwise after the user grants
        // it; refusal or never-ask-again leaves the camera as it is.
        if (RequestPermissions.permissionHelper(activity).isGranted(Manifest.permission.CAMERA)) {
            openCloseCamera();
        } else {
            RequestPermissions.permissionHelper(activity).request(new RequestPermissions.PermissionRequestCallback() {
                @Override
                public void onGranted(String permission) {
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        openCloseCamera();
                    }
                }

                @Override
                public void onRefused(String permission) {

                }

                @Override
                public void onNoLongerAsk(String permission) {

                }
            }, Manifest.permission.CAMERA);
        }
    }

    /**
     * 控制本地摄像头设备开关状态
     */
    public void openCloseCamera(MVideo.CameraType type) {
        if (mVideo == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }
        LogHelper logHelper;
        // Same toggle with an explicit facing; no camera callback is called here.
        if (mVideo.ispublishedLocalCamera()) {
            mVideo.unpublishLocalCamera();
            logHelper = LogHelper.getInstance().appendLog("取消发布本地摄像头");
        } else {
            mVideo.publishLocalCamera(type);
            logHelper = LogHelper.getInstance().appendLog("发布本地摄像头 -> type=" + type.name());
        }
        logHelper.printLog();
    }

    public void openCloseMicrophone() {
        if (mAudio == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }

        int result = 0;
        LogHelper logHelper;
        // Closes when the microphone is open and opens it otherwise; a nonzero synchronous result
        // goes to the error callback.
        if (mAudio.isOpenMicrophone()) {
            result = mAudio.closeMicrophone();
            logHelper = LogHelper.getInstance().appendLog("关闭麦克风");

        } else {
            result = mAudio.openMicrophone();
            logHelper = LogHelper.getInstance().appendLog("打开麦克风");
        }
        logHelper.printLog();
        if (result != 0) {
            if (microphoneCallback != null) {
                microphoneCallback.error(result);
            }
            LogHelper.getInstance().appendLog("○  " + (mAudio.isOpenMicrophone() ? "关闭" : "打开") + "麦克风失败").printLog();
        }
    }

    public void openCloseMicrophone(Activity activity) {
        // Same permission gate as openCloseCamera(Activity), using RECORD_AUDIO.
        if (RequestPermissions.permissionHelper(activity).isGranted(Manifest.permission.RECORD_AUDIO)) {
            openCloseMicrophone();
        } else {
            RequestPermissions.permissionHelper(activity).request(new RequestPermissions.PermissionRequestCallback() {
                @Override
                public void onGranted(String permission) {
                    if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                        openCloseMicrophone();
                    }
                }

                @Override
                public void onRefused(String permission) {

                }

                @Override
                public void onNoLongerAsk(String permission) {

                }
            }, Manifest.permission.RECORD_AUDIO);
        }
    }

    public void openCloseSpeaker() {

        if (mAudio == null) {
            Log.w(TAG, initErrorMsg);
            if (speakerCallback != null) {
                speakerCallback.error(initErrorMsg);
            }
            return;
        }

        // The callback gets the state read back from mAudio after the change.
        mAudio.setHandFree(!mAudio.isHandFree());
        LogHelper.getInstance().appendLog("设置免提 -> " + !mAudio.isHandFree()).printLog();
        if (speakerCallback != null) {
            speakerCallback.success(mAudio.isHandFree());
        }
    }

    /**
     * 打开麦克风
     */
    public void openMicrophone() {
        if (mAudio == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }

        // Open counterpart of closeMicrophone: synchronous failures go to the error callback, and
        // success comes later through Meeting_onOpenMicrophone.
        int result = mAudio.openMicrophone();
        LogHelper.getInstance().appendLog("打开麦克风").printLog();
        if (result != 0) {
            if (microphoneCallback != null) {
                microphoneCallback.error(result);
            }
            LogHelper.getInstance().appendLog("○  打开麦克风失败").printLog();
        }
    }

    public void openSpeaker() {
        if (mAudio == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }
        // Switches hand-free on with no speaker callback.
        mAudio.setHandFree(true);
        LogHelper.getInstance().appendLog("打开免提").printLog();
    }

    public void removeVideoView(T3VideoView videoView) {
        if (videoView == null) {
            return;
        }

        // Unbinds first, so the stream is not left on a view the list no longer tracks.
        if (videoView.hasVideo()) {
            detachRender(videoView);
        }
        videoViewList.remove(videoView);
    }

    /**
     * 重置所有Video：取消订阅后重新订阅
     */
    public void resetAllVideo() {
        // Runs on its own thread because of the sleeps. The local publish state is read before
        // unsubAndDetachAllVideo unpublishes it. The steps are tear down, wait 500 ms,
        // resubscribe, then wait 500 ms and republish with defaultCamera. An interrupt skips the
        // remaining steps.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 如果是本地视频，需要重新发布
                    boolean isLocalVideo = mVideo.ispublishedLocalCamera();

                    unsubAndDetachAllVideo();
                    Thread.sleep(500);

                    subscribeAllVideo();

                    if (isLocalVideo) {
                        Thread.sleep(500);
                        mVideo.publishLocalCamera(defaultCamera);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 重置VideoView List
     */
    public void resetVideoList(List<T3VideoView> videoViewList) {
        // A null or empty list is ignored, so the current views stay. Otherwise the views are
        // copied into the existing list and one pending stream is bound.
        if (videoViewList == null) {
            return;
        }
        if (videoViewList.size() == 0) {
            return;
        }
        this.videoViewList.clear();
        this.videoViewList.addAll(videoViewList);


        displayVideoRefresh(false);

    }

    public MeetingManager setCameraCallback(CameraCallback cameraCallback) {
        this.cameraCallback = cameraCallback;
        return this;
    }

    /**
     * 设置默认前后摄像头
     *
     * @param type 前后摄像头枚举
     */
    public MeetingManager setDefaultCamera(MVideo.CameraType type) {
        // An unknow facing is stored as front.
        defaultCamera = type == MVideo.CameraType.unknow ?
                MVideo.CameraType.front : type;
        return this;
    }

    public void setMVideoListener(MVideo.Listener listener) {
        if (mVideo == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }
        // Replaces the CallbackManager listener that init() installed on the video module.
        mVideo.setListener(listener);
    }

    /**
     * 设置会议管理监听
     */
    public void setMeetingManagerListener(MUserManager.Listener listener) {
        if (userManager == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }
        // Replaces the CallbackManager listener that init() installed on the user module.
        userManager.setListener(listener);
    }

    public MeetingManager setMicrophoneCallback(MicrophoneCallback microphoneCallback) {
        this.microphoneCallback = microphoneCallback;
        return this;
    }

    public MeetingManager setSpeakerCallback(SpeakerCallback speakerCallback) {
        this.speakerCallback = speakerCallback;
        return this;
    }

    /**
     * 设置最小\最大码率
     */
    public MeetingManager setVideoBitrateWithBps(int minBitrate, int maxBitrate) {
        // Takes effect on the next successful local publish notification, and only when both
        // values are positive.
        this.maxBitrate = maxBitrate;
        this.minBitrate = minBitrate;
        return this;
    }

    public MeetingManager setVideoRenders(List<T3VideoView> videoViewList) {
        // Keeps the caller's own list, so addVideoView and removeVideoView change that list
        // directly; releaseVideo later swaps in a new one.
        this.videoViewList = videoViewList;
        return this;
    }

    public MeetingManager setup4Auto(Activity activity, SetupCallback setupCallback) {
        // A null activity keeps any earlier one; the stored activity is used to ask for
        // permissions.
        if (activity != null) {
            this.activity = activity;
        }

        return setup4Auto(setupCallback);
    }

    public MeetingManager setup4Auto(SetupCallback setupCallback) {

        this.setupCallback = setupCallback;

        // The handler is installed before subscribing, so the subscribe results that follow reach
        // attachRender.
        RxBusMesHandlerInit();
        subscribeAllVideo();

        // Camera and microphone are toggled according to AVDManager's settings, with a permission
        // check when an activity is known.
        if (AVDManager.getInstance().getSetting().isOpenCamera()) {
            if (activity != null) {
                openCloseCamera(activity);
            } else {
                openCloseCamera();
            }
        }
        if (AVDManager.getInstance().getSetting().isOpenMIC()) {
            if (activity != null) {
                openCloseMicrophone(activity);
            } else {
                openCloseMicrophone();
            }
        }
        if (AVDManager.getInstance().getSetting().isOpenSpeaker()) {
            openSpeaker();
        }


        RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.Meeting_setupMeeting));
        LogHelper.getInstance().appendLog("cn.priladex.manager :: MeetingManager.setup4Auto()").printLog();
        // success("") is called right away; device results arrive later through the other
        // callbacks.
        if (this.setupCallback != null) {
            this.setupCallback.success("");
        }
        return this;
    }

    public MeetingManager setup4Customize() {
        // Installs no RxBus handler and subscribes nothing; it only posts the setup event once the
        // SDK is initialised.
        isAutoMode = false;
        if (AVDManager.getInstance().isAVDSDKInit()) {
            RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.Meeting_setupMeeting));
        }
        return this;
    }

    /**
     * 订阅所有的摄像头和桌面共享
     */
    public void subscribeAllVideo() {
        if (mVideo == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }

        // Subscribes every published camera and screen without the MAX_VIDEO_SUB_NUM cap; views
        // are bound later when the subscribe results arrive.
        List<MVideo.Camera> cameraList = mVideo.getPublishedCameras();
        for (MVideo.Camera camera : cameraList) {
            mVideo.subscribe(camera.getId());
        }
        List<MScreen.ScreenWindow> screenWindows = mScreen.getPublishedScreens();
        for (MScreen.ScreenWindow screenWindow : screenWindows) {
            mScreen.subscribe(screenWindow.getId());
        }
    }

    /**
     * 订阅摄像头视频
     */
    public void subscribeVideo(String cameraId) {
        if (mVideo == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }
        // Subscribes one camera; binding follows on Meeting_onSubscribeResult if setup4Auto
        // installed the handler.
        mVideo.subscribe(cameraId);
    }

    /**
     * 交换两个Video View
     */
    public void swapVideoView(T3VideoView view1, T3VideoView view2) {
        // Labels are swapped first, then device ids are read before detaching, because
        // detachRender clears them. Example: view1 shows d1 and view2 shows d2, so view1 ends with
        // d2 and view2 with d1. If view2 was empty, view1 ends empty and view2 shows d1.
        VideoParams view1params = view1.getVideoParams();
        view1.setVideoParams(view2.getVideoParams());
        view2.setVideoParams(view1params);

        String deviceid_1 = view1.getVideoId();
        String deviceid_2 = view2.getVideoId();

        if (view1.hasVideo()) {
            detachRender(view1);
        }
        if (view2.hasVideo()) {
            detachRender(view2);
        }
        if (StringUtils.isNotEmpty(deviceid_2)) {//如果是非空
            attachRender(view1, deviceid_2);
        }
        if (StringUtils.isNotEmpty(deviceid_1)) {
            attachRender(view2, deviceid_1);
        }
    }

    /**
     * 取消订阅摄像头视频
     */
    public void unSubscribeVideo(String cameraId) {
        if (mVideo == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }
        mVideo.unsubscribe(cameraId);
    }

    /**
     * 取消订阅所有远端摄像头，并取消发布本地摄像头
     */
    public void unsubAndDetachAllVideo() {
        if (mVideo == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }
        if (videoViewList == null) {
            return;
        }

        // The camera owned by the local user is unpublished and every other camera is
        // unsubscribed; the loop itself unbinds no views.
        List<MVideo.Camera> cameraList = mVideo.getPublishedCameras();
        for (MVideo.Camera camera : cameraList) {
            String userId = userManager.getOwnerId(camera.getId());
            if (StringUtils.isNotEmpty(userId) && userId.equals(userManager.getSelfUserId())) {
                mVideo.unpublishLocalCamera();
            } else {
                mVideo.unsubscribe(camera.getId());
            }
        }
    }

    /**
     * 取消所有已订阅的摄像头和桌面共享视频
     */
    public void unsubscribeAllVideo() {
        if (mVideo == null) {
            Log.w(TAG, initErrorMsg);
            return;
        }
        List<MVideo.Camera> cameraList = mVideo.getPublishedCameras();
        for (MVideo.Camera camera : cameraList) {
            mVideo.unsubscribe(camera.getId());
        }
        List<MScreen.ScreenWindow> screenWindows = mScreen.getPublishedScreens();
        for (MScreen.ScreenWindow screenWindow : screenWindows) {
            mScreen.unsubscribe(screenWindow.getId());
        }


        // After unsubscribing, every view showing a remote device is unbound; the local preview
        // stays bound.
        for (T3VideoView videoView : videoViewList) {
            if (videoView.hasVideo()) {
                if (!mVideo.isSelfDevice(videoView.getVideoId())) {
                    detachRender(videoView);
                }
            }
        }
    }


    /**
     * Holder idiom: INSTANCE is created when this class is first loaded by getInstance().
     */
    private static class Builder {
        private static final MeetingManager INSTANCE = new MeetingManager();
    }

    /**
     * 开启摄像头回调
     */
    public interface CameraCallback {
        void error(int code);

        void success(boolean isOpening);
    }

    /**
     * 配置回调
     */
    public interface SetupCallback {
        void error(String code);

        void success(String ts);
    }

    /**
     * 打开麦克风回调
     */
    public interface MicrophoneCallback {
        void error(int code);

        void success(boolean isOpening);
    }

    /**
     * 免提回调
     */
    public interface SpeakerCallback {
        void error(String msg);

        void success(boolean isFreeHand);
    }

    /**
     * Pairs an SDK result code with the id of the device it concerns; the RxBus handler reads both
     * fields directly.
     */
    public static class CallbackParams {
        private int result;
        private String fromId;

        public CallbackParams(int result, String fromId) {
            this.result = result;
            this.fromId = fromId;
        }

        public String getFromId() {
            return fromId;
        }

        public int getResult() {
            return result;
        }

        public void setFromId(String fromId) {
            this.fromId = fromId;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }

    /**
     * 本类主要作为T3VideoView中的一个参数来使用
     */
    public static class VideoParams implements Cloneable {

        public enum DeviceType {
            CAMERA,
            SCREEN,
        }

        private String deviceId;

        private DeviceType deviceType;
        private String userId;
        private String userName;

        public VideoParams(String userId, String userName) {
            this.userId = userId;
            this.userName = userName;
        }

        public VideoParams(String userId, String userName, String deviceId) {
            this.userId = userId;
            this.userName = userName;
            this.deviceId = deviceId;
        }

        public VideoParams(String userId, String userName, String deviceId, DeviceType deviceType) {
            this.userId = userId;
            this.userName = userName;
            this.deviceId = deviceId;
            this.deviceType = deviceType;
        }


        @Override
        public VideoParams clone() {
            VideoParams clone = null;
            try {
                clone = (VideoParams) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return clone;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public DeviceType getDeviceType() {
            return deviceType;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        @Override
        public String toString() {
            return "VideoParams{" +
                    "userId='" + userId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", deviceType=" + deviceType +
                    '}';
        }
    }
}
