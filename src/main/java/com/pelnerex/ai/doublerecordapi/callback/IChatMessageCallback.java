package com.pelnerex.ai.doublerecordapi.callback;

/**
 * Message receiver; msgType is a free string, not a fixed set.
 */
public interface IChatMessageCallback {

    /**
     * 新消息接收回调
     * @param msg 消息内容
     * @param msgType 消息类型（支持自定义消息类型）
     */
    void onMessageReceived(String msg, String msgType);
}
