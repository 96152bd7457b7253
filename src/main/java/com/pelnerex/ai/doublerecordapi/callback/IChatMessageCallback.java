package com.pelnerex.ai.doublerecordapi.callback;

/**
 * Message receiver: the sender's id and the message text.
 */
public interface IChatMessageCallback {

    /**
     * 新消息接收回调
     * @param fromId 发送方id
     * @param message 消息内容
     */
    void onMessageReceived(String fromId, String message);
}
