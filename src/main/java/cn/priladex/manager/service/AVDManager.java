/*
 * Single entry point that drives audio/video engine setup in one of two ways. In automatic mode,
 * init(context, roomParams, listener) puts EngineConfigure, RoomManager and MeetingManager into a
 * list and hands it to LineAsyncTask. A single RxBus subscription turns each service's result
 * message into either a wake, which lets the chain go on, or a stop plus an error for the setup
 * listener. In manual mode, requestPermissions, initAVDEngine and joinRoom report through their
 * own listeners instead. The isAutoModule flag chooses which path a result takes, and dispose()
 * tears down every service and resets all the flags.
 */
package cn.priladex.manager.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.MAudio;
import cn.priladex.avd.MScreen;
import cn.priladex.avd.MUserManager;
import cn.priladex.avd.MVideo;
import cn.priladex.avd.Room;
import cn.priladex.avd.Tlog;
import cn.priladex.manager.bean.RxBusMsgObj;
import cn.priladex.manager.bean.ScheduleRoomBean;
import cn.priladex.manager.util.LineAsyncTask;
import cn.priladex.manager.util.RxBus;
import cn.priladex.manager.view.T3VideoView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 注意：该类为对外提供的统一入口，请在AVDManager中调用所有API！！！
 */
@SuppressWarnings("ALL")
public class AVDManager implements IBaseService {

    /**
     * The order of this list is the order LineAsyncTask receives; dispose() walks it backwards. In
     * manual mode it stays empty.
     */
    private static List<IBaseService> serviceList = new ArrayList<>();
    /**
     * Null means there is no bus subscription; both init methods subscribe only while this is
     * null, so results are never handled twice.
     */
    private Disposable disposable;
    private RequestPermissions.PermissionCode permissionCode;
    private RoomManager.RoomParams roomParams;
    private Setting.AVDOption setting;
    @SuppressWarnings("FieldCanBeLocal")
    private Setting.AVDAuthentication authentication;
    private RequestPermissionsListener permissionListener;
    private AVDSetupListener setupListener;
    private JoinRoomListener joinRoomListener;
    private InitAVDEngineListener initAVDEngineListener;
    private String tag = "AVDManager";
    private Context context;

    /**
     * isAutoModule routes result messages to the task chain instead of the manual listeners, and
     * only dispose() clears it. isWorking is true while a chain runs. isAVDInit is set only when a
     * chain completes with success.
     */
    private boolean isAutoModule, isAVDInit, isWorking, isInitFailure, isJoinRoomComplete;

    private AVDManager() {
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so only one
     * instance is ever created.
     */
    private static class Builder {
        private static final AVDManager INSTANCE = new AVDManager();
    }

    public static AVDManager getInstance() {
        return Builder.INSTANCE;
    }

    /**
     * Runs the services in serviceList through LineAsyncTask; the listener below runs once the
     * chain ends, with or without success.
     */
    private void AVDSetup() {

        LineAsyncTask.getInstance()
                .setCompleteListener(new LineAsyncTask.TaskCompleteListener() {
                    @Override
                    public void complete(boolean isSuccess) {
                        // Cleared on both outcomes, so after a failure init(...) is accepted
                        // again; after a success, isAVDInit keeps blocking it.
                        isWorking = false;
                        if (isSuccess) {
                            isAVDInit = true;
                            RxBus.getInstance().post(new RxBusMsgObj(
                                    RxBusMsgObj.MsgTag.AVDManager_initComplete));
                        }
                    }
                }).execute(serviceList);

    }

    /**
     * Handles every RxBusMsgObj posted on the bus; tags not listed in the switch are ignored.
     */
    private void RxBusMesHandlerInit() {

        disposable = RxBus.getInstance()
                .toObservable(RxBusMsgObj.class)
                .subscribe(new Consumer<RxBusMsgObj>() {
                    @Override
                    public void accept(RxBusMsgObj rxBusMsgObj) {
                        int err;
                        // --- 通过rxBusMsgObj.getMsgTag获取消息类型
                        // --- 通过rxBusMsgObj.getMsgBody获取消息内容
                        switch (rxBusMsgObj.getMsgTag()) {
                            case Permission:

                                // A null body also counts as not granted.
                                if (rxBusMsgObj.getMsgBody() != RequestPermissions.PermissionCode.GRANTED) {
                                    LogHelper.getInstance()
                                            .appendLog("┣  ○  动态权限申请 -> 未通过")
                                            .printLog();
                                    if (permissionListener != null)
                                    permissionListener.error("权限未通过，视频会议将不可用！");
                                } else {
                                    if (permissionListener != null) {
                                        LogHelper.getInstance()
                                                .appendLog("┣ ● 动态权限申请 -> 通过");
                                        permissionListener.success();
                                    }
                                }
                                break;

                            case AVDEngine_onInitResult:

                                // The body must be an Integer here; a null body throws on
                                // unboxing.
                                err = (int) rxBusMsgObj.getMsgBody();
                                LogHelper logHelper = LogHelper.getInstance();
                                if (err != 0) {
                                    logHelper.appendLog("┃\n┃\t┣  ○  初始化引擎 -> 失败：" + err)
                                            .printLog();
                                } else {
                                    logHelper.appendLog("┃\n┃\t┣  ●  初始化引擎 -> 成功");
                                    Tlog.i("AVDManager", setting.toString() + "\n" + authentication.toString());
                                }

                                if (isAutoModule) {
                                    // A nonzero code stops the whole chain, and errorCheck then
                                    // reports it to the setup listener; zero only wakes the chain
                                    // so the next service runs.
                                    wakeLineAsyncTask(err == 0 ? false : true);
                                    errorCheck(err, "初始化引擎");
                                } else if (initAVDEngineListener != null) {
                                    if (err != 0)
                                        initAVDEngineListener.error("初始化引擎失败：" + err);
                                    else
                                        initAVDEngineListener.success();
                                }
                                break;

                            case Room_onJoinResult:

                                err = (int) rxBusMsgObj.getMsgBody();
                                // In automatic mode, a join success wakes the chain and a join
                                // failure stops it; manual callers get the code through
                                // joinRoomListener instead.
                                if (isAutoModule) {
                                    if (err == 0) {
                                        wakeLineAsyncTask();
                                        isJoinRoomComplete = true;
                                    } else {
                                        wakeLineAsyncTask(true);
                                        errorCheck(err, "加入房间");
                                    }

                                } else if (joinRoomListener != null) {
                                    if (err != 0)
                                        joinRoomListener.error("加入房间失败：" + err);
                                    else
                                        joinRoomListener.success();
                                }

                                // Logged in both modes; only a failure prints the buffer right
                                // away, while a success line stays buffered.
                                if (err != 0)
                                    LogHelper.getInstance()
                                            .appendLog("┣  ○  加入房间 -> 失败：" + err)
                                            .printLog();
                                else
                                    LogHelper.getInstance()
                                            .appendLog("┣  ●  加入房间 -> 成功");
                                break;

                            case AVDEngine_onScheduleRoomResult:
                                ScheduleRoomBean scheduleRoomBean =
                                        (ScheduleRoomBean) rxBusMsgObj.getMsgBody();
                                // Zero and 40005 both skip the stop, so for example a result of
                                // 40005 goes straight to createRoomCallback. Any other code stops
                                // the chain first and then still reaches createRoomCallback. This
                                // branch does not check isAutoModule.
                                if (scheduleRoomBean.getResult() != 0) {
                                    // 结果码40005不视为失败
                                    if (scheduleRoomBean.getResult() != 40005) {
                                        wakeLineAsyncTask(true);
                                        isInitFailure = true;
                                        isWorking = false;
                                        errorCheck(scheduleRoomBean.getResult(), "创建房间");
                                    }
                                }
                                EngineConfigure.getInstance().createRoomCallback(scheduleRoomBean);
                                break;

                            case Room_obtainFailure:

                                // Although the tag names a failure, the body is a result code, and
                                // zero is reported as success.
                                err = (int) rxBusMsgObj.getMsgBody();
                                if (isAutoModule) {
                                    wakeLineAsyncTask(err == 0 ? false : true);
                                    errorCheck(err, "获取房间");
                                } else if (joinRoomListener != null) {
                                    if (err != 0)
                                        joinRoomListener.error("获取房间失败：" + err);
                                    else
                                        joinRoomListener.success();
                                }
                                if (err != 0)
                                    LogHelper.getInstance()
                                            .appendLog("┣  ○  获取房间 -> 失败：" + err)
                                            .printLog();
                                else
                                    LogHelper.getInstance()
                                            .appendLog("┣  ●  获取房间 -> 成功");
                                break;

                            case Permission_Write_External_Storage:
                                EngineConfigure.getInstance().logFileConfig();
                                break;

                            // Wakes the chain before telling the setup listener about success.
                            case Meeting_initComplete:
                                wakeLineAsyncTask();
                                if (setupListener != null) {
                                    setupListener.success();
                                }
                                break;

                        }
                    }
                });

    }

    /**
     * True only after the whole task chain succeeded; reset by releaseRoom() and dispose().
     */
    public boolean isAVDSDKInit() {
        return isAVDInit;
    }

    /**
     * Kept until dispose(); the engine init result logs it together with setting.
     */
    public AVDManager AVDAuthentication(Setting.AVDAuthentication authentication) {
        this.authentication = authentication;
        return this;
    }

    public AVDManager setOption(Setting.AVDOption setting) {
        this.setting = setting;
        return this;
    }

    /**
     * Unsubscribes first, so no later bus message acts on the state being cleared. Services are
     * disposed in the reverse of their setup order.
     */
    @Override
    public void dispose() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        RequestPermissions.getInstance().dispose();
        LineAsyncTask.getInstance().dispose();
        // An empty list means automatic setup never ran, so the three managers are disposed
        // directly, in the same reverse order.
        if (0 == serviceList.size()) {
            RoomManager.getInstance().dispose();
            MeetingManager.getInstance().dispose();
            EngineConfigure.getInstance().dispose();
        } else {
            for (int i = 0; i < serviceList.size(); i++) {
                // With three services, i = 0, 1, 2 gives indexes 2, 1, 0: MeetingManager, then
                // RoomManager, then EngineConfigure.
                serviceList.get(serviceList.size() - 1 - i).dispose();
            }
        }
        CallbackManager.getInstance().dispose();
        serviceList.clear();
        this.setupListener = null;
        this.context = null;

        // With every flag reset, a later init(...) passes its guard and treats the manager as new.
        isAutoModule = false;
        isAVDInit = false;
        isWorking = false;
        isInitFailure = false;
        isJoinRoomComplete = false;

        LogHelper.getInstance()
                .appendLog("cn.priladex.manager.service :: AVDManager.dispose()")
                .printLog()
                .logBufferClear();
    }

    /**
     * Does nothing for zero. A nonzero code ends the current setup by clearing isWorking, so
     * init(...) can be retried. The setup listener gets the operation name and the code, for
     * example a failed room join with code 5 becomes the join-room label followed by "失败：5".
     */
    public void errorCheck(int err, String operation) {

        if (err != 0) {
            isInitFailure = true;
            isWorking = false;

            if (setupListener != null) {
                setupListener.error(operation + "失败：" + err);
            }

            Log.e(tag, operation + "失败：" + err);
        }
    }

    /**
     * Creates a default instance on first use, so callers never get null.
     */
    public Setting.AVDAuthentication getAuthentication() {
        if (null == authentication)
            authentication = new Setting.AVDAuthentication();
        return authentication;
    }

    public Context getContext() {
        return context;
    }

    public Setting.AVDOption getSetting() {
        if (null == setting)
            setting = new Setting.AVDOption();
        return setting;
    }

    /**
     * Ignored while a setup is running or after one succeeded; releaseRoom() or dispose() starts over.
     */
    public AVDManager init(Context context, RoomManager.RoomParams roomParams,
                           AVDSetupListener setupListener) {

        LogHelper.getInstance().appendLog("┏ cn.priladex.manager.service :: AVDManager.init()");

        // Skips the call while a chain is running or after one has succeeded; the method still
        // returns this.
        if (!isWorking && !isAVDInit) {
            // Clearing first keeps services from an earlier failed run from being added twice.
            serviceList.clear();
            serviceList.add(EngineConfigure.getInstance(context));
            serviceList.add(RoomManager.getInstance(roomParams));
            serviceList.add(MeetingManager.getInstance());


            // Set before AVDSetup, so result messages that arrive during the chain are routed to
            // it and not to the manual listeners.
            isAutoModule = true;
            isWorking = true;
            isInitFailure = false;

            this.context = context;
            this.roomParams = roomParams;
            this.setupListener = setupListener;
            // AVDSetup()前，调用该方法对RxJava消息进行处理
            if (disposable == null) {
                RxBusMesHandlerInit();
            }

            AVDSetup();
        }

        return this;
    }

    public interface AVDSetupListener {
        void success();

        void error(String msg);
    }

    public interface JoinRoomListener {
        void success();

        void error(String msg);
    }

    public interface RequestPermissionsListener {
        void success();

        void error(String msg);
    }

    public interface InitAVDEngineListener {
        void success();

        void error(String msg);
    }

    /**
     * Only makes sure the bus subscription exists; "0" is the success code that callers of
     * IBaseService.init compare against.
     */
    @Override
    public String init() {
        if (disposable == null) {
            RxBusMesHandlerInit();
        }
        return "0";
    }

    /**
     * Manual engine setup: the result comes later as AVDEngine_onInitResult. It reaches this
     * listener only while isAutoModule is false, which holds until an automatic init(...) runs and
     * stays so until dispose().
     */
    public AVDManager initAVDEngine(Context context, InitAVDEngineListener initAVDEngineListener) {
        this.initAVDEngineListener = initAVDEngineListener;
        init();

        if (null == context) {
            if (initAVDEngineListener != null)
                initAVDEngineListener.error("请使用AVDManager.permissionHelper().request(...)传入context！");
            return this;
        }

        // The configure singleton gets the application context, while init receives the caller's
        // context.
        EngineConfigure.getInstance(context.getApplicationContext()).init(context);

        return this;
    }

    /**
     * Unlike dispose(), this keeps the engine, CallbackManager and the bus subscription. It clears
     * isAVDInit and isWorking, so a later init() joins a room again.
     */
    public void releaseRoom() {
        // isAutoModule, the bus subscription and the manual listeners are left unchanged, so
        // results keep the same routing.
        isAVDInit = isWorking = false;
        RequestPermissions.getInstance().dispose();
        LineAsyncTask.getInstance().dispose();
        RoomManager.getInstance().dispose();
        MeetingManager.getInstance().dispose();
    }

    /**
     * The subscription is set up before the request, so the Permission message posted with the
     * result reaches the handler above. Only an Activity can start the request; any other context
     * fails at once.
     */
    public AVDManager requestPermissions(Context context,
                                         RequestPermissionsListener permissionListener) {
        this.context = context;
        this.permissionListener = permissionListener;
        if (context instanceof Activity) {
            init();
            RequestPermissions.permissionHelper((Activity) context).requestAll();
        } else if (permissionListener != null) {
            permissionListener.error("context is not activity");
        }
        return this;
    }

    /**
     * These setters hand user listeners to CallbackManager, which dispose() clears; releaseRoom()
     * leaves them in place.
     */
    public AVDManager setAvdEngineListener(AVDEngine.Listener listener) {
        CallbackManager.getInstance().setAvdEngineListener_user(listener);
        return this;
    }

    public AVDManager setMAudioListener(MAudio.Listener listener) {
        CallbackManager.getInstance().setMAudioListener_user(listener);
        return this;
    }

    public AVDManager setMScreenListener(MScreen.Listener listener) {
        CallbackManager.getInstance().setMScreenListener_user(listener);
        return this;
    }

    public AVDManager setMUserManagerListener(MUserManager.Listener listener) {
        CallbackManager.getInstance().setMUserManagerListener_user(listener);
        return this;
    }

    public AVDManager setMVideoListener(MVideo.Listener listener) {
        CallbackManager.getInstance().setMVideoListener_user(listener);
        return this;
    }

    public AVDManager setRoomJoinListener(Room.JoinResultListener listener) {
        CallbackManager.getInstance().setRoomJoinListener_user(listener);
        return this;
    }

    public AVDManager setRoomListener(Room.Listener listener) {
        CallbackManager.getInstance().setRoomListener_user(listener);
        return this;
    }

    /**
     * 批量设置视频显示
     *
     * @param videoViewsList 传入的视频窗口列表
     * @return MeetingManager实例
     */
    public MeetingManager setVideoRenders(List<T3VideoView> videoViewsList) {
        // A null or empty list leaves the renders unchanged and returns the manager.
        if (null == videoViewsList || videoViewsList.isEmpty())
            return MeetingManager.getInstance();
        MeetingManager.getInstance().setVideoRenders(videoViewsList);
        for (T3VideoView videoView:videoViewsList) {
            // Only views that are not yet marked as updated get updateRender, so calling this
            // again with the same views does not render them twice.
            if (!videoView.isUpdatedRender())
                videoView.updateRender();
        }
        return MeetingManager.getInstance();
    }

    public AVDManager joinRoom(RoomManager.RoomParams params,
                               JoinRoomListener joinRoomListener) {

        // Both are stored even when params is null.
        this.joinRoomListener = joinRoomListener;
        this.roomParams = params;

        if (null == params) {
            if (joinRoomListener != null)
                joinRoomListener.error("传入的RoomParams为空！");
            return this;
        }

        // A result other than "0" is an error message and goes to the listener as it is. On
        // success, the join outcome comes later as Room_onJoinResult.
        String err = RoomManager.getInstance(params).init();
        if (!"0".equals(err)) {
            if (joinRoomListener != null) {
                joinRoomListener.error(err);
            }
        }

        return this;
    }

    /**
     * true ends the whole chain through wakeAndStop; false only wakes it so the next step runs.
     */
    public void wakeLineAsyncTask(boolean shouldAllStop) {
        if (shouldAllStop)
            LineAsyncTask.getInstance().wakeAndStop();
        else
            LineAsyncTask.getInstance().wake();
    }

    private void wakeLineAsyncTask() {
        LineAsyncTask.getInstance().wake();
    }

}
