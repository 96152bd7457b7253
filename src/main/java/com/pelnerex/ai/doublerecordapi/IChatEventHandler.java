package com.pelnerex.ai.doublerecordapi;

/**
 * 会话 操作监听
 */

public abstract class IChatEventHandler {

    /**
     * 连接agora失败
     *
     * @param err
     */
    public void onError(int err) {
    }

    /**
     * 用户接入 频道
     *
     * @param uid
     * @param elapsed
     */
    public void onUserJoined(int uid, int elapsed) {
    }

    /**
     * 用户 离开 频道
     *
     * @param uid
     * @param reason
     */
    public void onUserOffline(int uid, int reason) {
    }

    /**
     * 连接状态发生变化
     *
     * @param state
     * @param reason
     */
    public void onConnectionStateChanged(int state, int reason) {
    }

    /**
     * json 格式 为 string类型
     * 用户 状态 发生了变化
     *
     * @param uid
     * @param json
     */
    public void onUserInfoUpdated(int uid, String json) {
    }

    /**
     * 第一次 接受到 视频信息
     *
     * @param uid
     * @param width
     * @param height
     * @param elapsed
     */
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    /**
     * 成功加入 频道
     *
     * @param channel
     * @param uid
     * @param elapsed
     */
    public void onRoomSuccess(String channel, int uid, int elapsed) {
    }

    /**
     * 正常离开 频道
     *
     * @param result
     */
    public void onLeaveRoom(String result) {
    }
}
