package com.pelnerex.ai.doublerecordapi.api;

import org.json.JSONObject;

/**
 * Queue outcome events; ready, timeout and failure are separate callbacks.
 */
public interface ISocketChatQueueEvent {

    /**
     * Receives the raw JSON status object without parsing it.
     */
    void queueStatusChanged(JSONObject data);
    /**
     * 排队成功，可以开始远程连接。
     */
    void queueReady();

    /**
     * 在最大等待时间内没有排队成功
     */
    void queueTimeOut();

    /**
     * @param errCode
     * @param msg
     * <p>
     * 排队失败。一般代表连接出现问题。
     */
    void queueFaild(int errCode, String msg);
}
