/*
 * Wraps the AVD engine in one shared instance. It sets the engine up, configures logging and
 * options, and schedules rooms. init() needs a stored context, so getInstance(Context) or
 * init(Context) must come first. It then sets log parameters and calls engineSetup().
 * engineSetup() picks token or key-and-secret login and posts init outcomes on RxBus. createRoom()
 * returns once the request is sent, and the asynchronous answer reaches createRoomCallback(),
 * which reports through the listener kept from the latest createRoom() call.
 */
package cn.priladex.manager.service;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.RoomInfo;
import cn.priladex.manager.bean.CommonBean;
import cn.priladex.manager.bean.RxBusMsgObj;
import cn.priladex.manager.bean.ScheduleRoomBean;
import cn.priladex.manager.util.FileManager;
import cn.priladex.manager.util.RxBus;
import cn.priladex.manager.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EngineConfigure implements IBaseService {
    /**
     * Static and holds the application context, never the activity passed in. It is set by
     * getInstance(Context) or init(Context) and cleared by dispose(); while it is null, init()
     * logs an error and returns "-1".
     */
    private static Context context;

    private static final String CREATE_ROOM_FAILURE_STR = "创建房间失败，errorCode=";
    /**
     * Only the listener of the most recent createRoom() call is kept, and createRoomCallback()
     * reports to that one.
     */
    private AVDEngineCreateRoomListener listener;

    /**
     * Built on the first logFileConfig() call and reused afterwards, so later calls in the same
     * process keep writing to the same file.
     */
    private String logPath;
    private String tag = "EngineConfigure";

    private EngineConfigure(){}

    public static EngineConfigure getInstance() {
        return Builder.INSTANCE;
    }

    public static EngineConfigure getInstance(Context context) {
        EngineConfigure.context = context.getApplicationContext();
        return Builder.INSTANCE;
    }

    /**
     * A nonzero code from scheduleRoom is reported at once. A zero code reports nothing here, and
     * success or failure arrives later through createRoomCallback().
     */
    public void createRoom(RoomInfo roomInfo, AVDEngineCreateRoomListener listener) {
        this.listener = listener;

        if (!AVDEngine.instance().isWorking() && null != listener) {
            listener.error("AVD SDK 引擎尚未初始化，请先调用 AVDManager.permissionHelper().request(...) 申请动态权限，权限申请成功回调后再调用 AVDManager.permissionHelper().initAVDEngine(...) 初始化引擎！");
            return;
        }

        int errCode = AVDEngine.instance().scheduleRoom(roomInfo);
        if (0 != errCode) {
            if (null != listener) { listener.error(CREATE_ROOM_FAILURE_STR + errCode); }
        }

    }

    /**
     * For result 40005 the reported id comes from RoomManager.getRoomParams(), so RoomManager must
     * hold room params when this runs.
     */
    public void createRoomCallback(ScheduleRoomBean scheduleRoomBean) {
        if (null != listener) {
            // 40005: the room already exists, so the requested room id is reported
            if (0 == scheduleRoomBean.getResult() || 40005 == scheduleRoomBean.getResult()) {
                listener.success(40005 == scheduleRoomBean.getResult() ? RoomManager.getRoomParams().getRoomId() : scheduleRoomBean.getRoomId());

            } else {
                listener.error(CREATE_ROOM_FAILURE_STR + scheduleRoomBean.getResult());
            }
        }
    }

    @Override
    public void dispose() {
        // The engine is released before the context is dropped; after this, init() returns "-1"
        // until a context is supplied again.
        engineRelease();

        context = null;
    }

    public void engineRelease() {
        if (AVDEngine.instance().isWorking()) {
            AVDEngine.instance().uninit();
        }
    }

    /**
     * When the engine already works, the 0 result is posted at once and no second init happens.
     * After a fresh init only a failure is posted here.
     */
    public void engineSetup() {
        if (AVDEngine.instance().isWorking()) {
            RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.AVDEngine_onInitResult, 0));
            return;
        }

        int retCode;
        Setting.AVDAuthentication authentication = AVDManager.getInstance().getAuthentication();
        // An empty token selects login by app key and secret key; any non-empty token is used on
        // its own with the server address.
        if (TextUtils.isEmpty(authentication.getToken())) {
            retCode = AVDEngine.instance().init(context
                    , CallbackManager.getInstance().getAvdEngineCallback()
                    , authentication.getAvd_server()
                    , authentication.getApp_key()
                    , authentication.getSecret_key());

        } else {
            retCode = AVDEngine.instance().init(context
                    , CallbackManager.getInstance().getAvdEngineCallback()
                    , authentication.getAvd_server()
                    , authentication.getToken());
        }
        // A nonzero init code is logged and then posted to subscribers as 1008, not as the
        // engine's own code.
        if (0 != retCode) {
            Log.e(tag, "engineSetup() -> init AVDEngine failed. ret=" + retCode);
            RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.AVDEngine_onInitResult, 1008));
        }

    }

    public AVDEngine getAVDEngine() {
        return AVDEngine.instance();
    }

    @Override
    public String init() {

        if (null == context) {
            Log.e(tag, "context为空！");
            return "-1";
        }

        // Log parameters are handed to the engine before engineSetup() initializes it.
        logFileConfig();

        engineSetup();

        return "0";
    }

    public String init(Context context) {
        EngineConfigure.context = context.getApplicationContext();

        return init();
    }

    public boolean isWorking() {
        return AVDEngine.instance().isWorking();
    }

    public void logFileConfig() {
        // Without emulated external storage no log path or log parameters are set at all.
        if (Environment.isExternalStorageEmulated()) {
            if (TextUtils.isEmpty(logPath)) {
                logPath = "doubleRecord/doubleRecord";
                // The path becomes "doubleRecord/doubleRecord" plus a 15-character stamp of the
                // form yyyyMMdd_HHmmss and ".log", then is prefixed with the external storage
                // root.
                logPath += new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".log";
                logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + logPath;
            }
            // Three space-separated tokens: the debug flag, the log level name from the current
            // Setting, and the stats flag.
            String logParams = CommonBean.LogParams.debug.name()
                    + " " + AVDManager.getInstance().getSetting().getLogLevel().name()
                    + " " + CommonBean.LogParams.stats;
            AVDEngine.instance().setLogParams(logParams, logPath);
            FileManager.fileCheck(logPath, true);
        }
    }

    /**
     * Most options are fixed. Only the capture resolution, codec priority and hardware
     * decode/encode come from the given option.
     */
    public void setAVDEngineOptions(Setting.AVDOption option) {

        AVDEngine.instance().setOption(AVDEngine.Option.eo_video_swapwh_by_rotation, "false");

        // 以下设置可改变摄像头可采集视频数据的能力
        AVDEngine.instance().setOption(AVDEngine.Option.eo_camera_mode_frontback, "true");
        AVDEngine.instance().setOption(AVDEngine.Option.eo_video_resolution_16balign, "true");
        AVDEngine.instance().setOption(AVDEngine.Option.eo_camera_capability_default, option.getResolution().getValue());

        AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_priority, "true");  // 硬件编解码优先

        AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_Enable, "true");
        AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_aec_DAEcho_Enable, "true");
        AVDEngine.instance().setOption(AVDEngine.Option.eo_audio_autoGainControl_Enable, "true");

        AVDEngine.instance().setOption(AVDEngine.Option.eo_video_renderusecapture, "true"); // 设置采集数据使用新的渲染方式展示（旧的渲染方式为采用自身的数据格式）
        AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_priority, option.getCodecType().getValue());
        AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_decode, option.isHardwareDecode() ? "true" : "false");
        // The manufacturer match ignores case. For that one manufacturer hardware encoding is
        // always on, whatever option.isHardwareEncode() says.
        if ("HUAWEI".equals(StringUtils.getDeviceManufacture().toUpperCase())) {
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_encode, "true");
        } else {
            AVDEngine.instance().setOption(AVDEngine.Option.eo_video_codec_hw_encode, option.isHardwareEncode() ? "true" : "false");
        }
    }

    /**
     * Receives the result of createRoom(): error() gets a readable message, and success() gets the
     * room id.
     */
    public interface AVDEngineCreateRoomListener {

        void error(String error);

        void success(String roomId);

    }

    /**
     * Holder class: the JVM creates INSTANCE the first time Builder is touched, which gives lazy,
     * thread-safe singleton creation.
     */
    private static class Builder {
        private static final EngineConfigure INSTANCE = new EngineConfigure();
    }
}
