/*
 * Drives the customer's wait for a video agent over the shared ChatSocketManager. getRoute stores
 * the callback and config, registers an inner listener bound to the user id, then opens the
 * socket. The listener turns socket events into IQueueCallBack calls: queueReady sends the call
 * parameters, and queueStatusChanged dispatches on messageType 1 to 5. Timeouts, 401 failures,
 * busy agents and replies missing required fields end the session through cancelAndFinish. That
 * method closes the socket, fires onCancelFindQueue and releases the config. All state sits in
 * three fields of one eagerly created instance.
 */
package com.pelnerex.ai.doublerecordapi;

import com.pelnerex.ai.commonlib.utils.LogUtils;
import com.pelnerex.ai.doublerecordapi.api.ISocketChatQueueEvent;
import com.pelnerex.ai.doublerecordapi.callback.IQueueCallBack;
import com.pelnerex.ai.doublerecordapi.model.GlobalConfig;
import com.pelnerex.ai.doublerecordapi.model.MsxfAgoraCallModel;
import com.pelnerex.ai.doublerecordapi.model.MsxfChatResult;
import com.pelnerex.ai.doublerecordapi.socket.ChatSocketManager;
import com.pelnerex.ai.commonlib.utils.StringUtil;

import org.json.JSONObject;

public class QueueManager {


    /**
     * Created when the class loads. The private constructor makes this the only QueueManager.
     */
    private static QueueManager instance = new QueueManager();


    /**
     * Assigned by getRoute. It stays null until then, which the null checks in the public methods
     * rely on.
     */
    private ChatSocketManager mSocketManager;

    /**
     * Read by queueReady and set to null by cancelAndFinish after release.
     */
    private GlobalConfig mGlobalConfig;

    private IQueueCallBack mIQueueCallBack;


    ///region  公开方法
    private QueueManager() {

    }

    /**
     * Callback and config must be stored before initSocketClient, since queueReady reads
     * mGlobalConfig once the socket is up. Each call registers a new listener bound to this userId.
     */
    public void getRoute(String merchantCode, String userId, GlobalConfig globalConfig, IQueueCallBack iQueueCallBack) {
        mIQueueCallBack = iQueueCallBack;
        mGlobalConfig = globalConfig;
        mSocketManager = ChatSocketManager.getInstance();
        ISocketChatQueueEvent mISocketChatQueue = new QueueChangeEventCloseEventListening(userId);
        mSocketManager.registerQueueChangeEvent(mISocketChatQueue);
        // Runs last, so the listener is already registered when the socket starts producing
        // events.
        mSocketManager.initSocketClient(merchantCode, userId);
    }

    /**
     * Before getRoute this does nothing.
     */
    public void setNetworkStatus(boolean isConnect) {
        if (mSocketManager != null) {
            mSocketManager.setConnectStatus(isConnect);
        }
    }

    /**
     * Each step is null-guarded, so a second call skips the release but still fires
     * onCancelFindQueue, because the callback is never cleared.
     */
    public void cancelAndFinish(boolean isNeedCancelCall, boolean isRemoveQueue) {
        if (mSocketManager != null) {
            mSocketManager.closeConnect();
        }
        if (mIQueueCallBack != null) {
            mIQueueCallBack.onCancelFindQueue();
        }
        if (null != mGlobalConfig) {
            mGlobalConfig.release();
            mGlobalConfig = null;
        }
    }

    public static QueueManager getInstance() {
        return instance;
    }

    /**
     * Returns the holder's single object, not a QueueManager.
     */
    public static QueueManagerHoler getInstance2() {
        return QueueManagerHoler.mInstance;
    }

    ///endregion

    ///region 内部实现类


    ///region 静态内部类

    private static class QueueManagerHoler {
        public static QueueManagerHoler mInstance = new QueueManagerHoler();
    }

    ///endregion

    class QueueChangeEventCloseEventListening implements ISocketChatQueueEvent {
        private String mUserId;

        public QueueChangeEventCloseEventListening(String userId) {
            mUserId = userId;
        }

        @Override
        public void queueReady() {
            // The parameters are parsed from the config on every ready event. The "" +
            // concatenation turns a null user id into the text "null".
            MsxfAgoraCallModel mMsxfAgoraCallModel = MsxfAgoraCallModel.fromJson(mGlobalConfig.getVideoCallParameter());
            mMsxfAgoraCallModel.setUserId("" + mUserId);
            mSocketManager.sendMsg(mMsxfAgoraCallModel.toJson());
        }

        @Override
        public void queueStatusChanged(JSONObject msg) {
            if (msg != null) {
                // optInt yields 0 for a missing code, so such messages take the error branch with
                // code 0.
                int code = msg.optInt(RequestField.MSXF_CODE);
                if (code == 200) {
                    LogUtils.e("ChatSocketClientService", "queueStatusChanged：" + msg.toString());
                    // A missing messageType reads as 0, which matches no case, so the message is
                    // ignored.
                    int messageType = msg.optInt(RequestField.MSXF_MESSAGE_TYPE);
                    JSONObject obj = msg.optJSONObject(RequestField.DATA);
                    if (obj != null) {
                        switch (messageType) {
                            case 1: {
                                if (mIQueueCallBack != null) {
                                    // onQueueComplete receives the index field, or 0 when it is
                                    // absent.
                                    mIQueueCallBack.onQueueComplete(obj.optInt(RequestField.MSXF_QUEUE_INDEX));
                                }
                                break;
                            }
                            case 2: {
                                if (mIQueueCallBack != null) {
                                    mIQueueCallBack.upDataQueueInfo(obj.optInt(RequestField.MSXF_QUEUE_INDEX));
                                }
                                //更新排队信息
                                break;
                            }
                            // If an agent name is present, it is passed on, with "" substituted
                            // when StringUtil.isNullOrEmpty reports it. Without the field, the
                            // session ends.
                            case 3: {
                                //排队完成，呼叫坐席
                                if (obj.has(RequestField.MSXF_AGENT_USER_NAME)) {
                                    String agentUserName = obj.optString(RequestField.MSXF_AGENT_USER_NAME);
                                    if (StringUtil.isNullOrEmpty(agentUserName)) {
                                        agentUserName = "";
                                    }
                                    if (mIQueueCallBack != null) {
                                        mIQueueCallBack.onStartAgentCalling(agentUserName);
                                    }
                                } else {
                                    cancelAndFinish(true, false);
                                }
                                break;
                            }
                            case 4: {
                                //完成呼叫
                                if (obj.has(RequestField.MSXF_SERIAL_NUMBER) && obj.has(RequestField.MSXF_CHANNE_LD)) {
                                    String customerSerialNumber = obj.optString(RequestField.MSXF_SERIAL_NUMBER);
                                    String channelId = obj.optString(RequestField.MSXF_CHANNE_LD);
                                    if (mIQueueCallBack != null) {
                                        mIQueueCallBack.onAgentCallCompleted(0, channelId, customerSerialNumber);
                                    }
                                    mSocketManager.release();
                                } else {
                                    cancelAndFinish(false, true);
                                }
                                break;
                            }
                            // The error carries code 200, since only code-200 messages reach this
                            // switch. The session then ends.
                            case 5: {
                                handleErrorMsg(code, "坐席繁忙，请稍后再试。");
                                cancelAndFinish(true, true);
                                break;
                            }
                        }
                    } else {
                        // Without a data object, only messageType 5 is acted on; other types are
                        // dropped.
                        if (messageType == 5) {
                            handleErrorMsg(code, "坐席繁忙，请稍后再试。");
                            cancelAndFinish(true, true);
                        }
                    }
                } else {
                    //code错误
                    String message = msg.optString(RequestField.MSXF_MESSAGE);
                    // A non-200 code is only reported; the session stays open.
                    handleErrorMsg(code, message);
                }
            }

        }


        /**
         * A timeout ends the session without reporting an error.
         */
        @Override
        public void queueTimeOut() {
            //执行退出操作
            cancelAndFinish(true, false);
        }

        @Override
        public void queueFaild(int errorCode, String errorMsg) {
            handleErrorMsg(errorCode, errorMsg);
            // Only 401 ends the session. Every other failure is reported and the session stays
            // open.
            if (errorCode == 401) {
                cancelAndFinish(true, true);
            }
        }

        /**
         * Errors are dropped silently when no callback has been set.
         */
        private void handleErrorMsg(int errorCode, String errorMsg) {
            if (mIQueueCallBack == null)
                return;
            MsxfChatResult result = new MsxfChatResult(errorCode, errorMsg);
            mIQueueCallBack.onError(result);
        }
    }

}
