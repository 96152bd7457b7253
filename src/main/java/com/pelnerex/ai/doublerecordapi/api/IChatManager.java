package com.pelnerex.ai.doublerecordapi.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelnerex.ai.doublerecordapi.IChatEventHandler;
import com.pelnerex.ai.doublerecordapi.callback.IChatMessageCallback;
import com.pelnerex.ai.doublerecordapi.callback.IChatResultCallback;
import com.pelnerex.ai.doublerecordapi.callback.IChatRoomCallback;
import com.pelnerex.ai.doublerecordapi.callback.ILoginCallBack;
import com.pelnerex.ai.doublerecordapi.callback.IMediaDataCallback;
import com.pelnerex.ai.doublerecordapi.callback.IQueueCallBack;
import com.pelnerex.ai.doublerecordapi.model.BaseModel;

/**
 * <h4>视频通话管理接口</h4>
 */
public interface IChatManager {

    //////////音视频流操作/////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 进入视频房间
     *
     * @param activity   上下文 建议传Application保证全局唯一
     * @param roomId     房间号
     * @param userId     用户ID
     * @param localView  本地预览视图
     * @param remoteView 远端预览视图（ 渲染流）
     * @param isHost     是否为房主
     * @param callback   结果回调
     */
    void enterRoom(final Context activity, String roomId, String userId,
                   FrameLayout localView, FrameLayout remoteView, boolean isHost, IChatRoomCallback callback);

    /**
     * 参数透传
     * @param nFIN : 用户身份证号
     * @param nID : 唯一标识：同一交叉核方次日发送GPS的标识
     * @param nIP : 消息服务器的对外IP(不要用SDK的IP)
     * @param strInkValue : 签字参数(加密字符串)
     * @param nDocType : 1题库 2脚本
     * @param nPartID : 区域：中国
     * @param sServerURL : WebRTC服务器列表(逗号分隔)
     * @param nDebug : 是否调试模式
     * @param nTestUrl : 按F10键测试时，要启动的H5地址
     * @param sInviteCode : 参数透传（不需要透传时传空字符""），H5通过该参数得到以下参数：
     *<nProductCode> 产品编码
     *<nPage> 第一个H5页面（null/1表示默认）
     *<nResult> 结果（称身高=180）
     *<nCtz> (1)反问/确认 (2)技术问题/转人工 (3)巡检话术 (4)CC资料说话术 (5)一审欢迎语 (6)一审问题话术 (7)一审结束语 (8)二审欢迎语 (9)二审问题话术 (10)二审结束语
     * @param nNetType :  #echo_point_network#网络恢复因子
     * @param nDevType :  #echo_point_device#设备恢复因子
     *
     * @return 返回包含所有参数的字符串
     */
    String getVideoCallParameter(String nFIN, String nID, String nIP, String strInkValue, String nDocType, String nPartID, String sServerURL,
                                 String nDebug, String nTestUrl, String sInviteCode, String nNetType, String nDevType);

    /**
     * 发送聊天消息
     *
     * @param content 发送消息内容
     */
    void sendChatMsg(String content);

    /**
     * Overload of sendChatMsg(String) that also takes an IChatResultCallback, whose onSuccess or
     * onFailure receives the outcome.
     */
    void sendChatMsg(String content, IChatResultCallback callback);

    /**
     * 视频流的横竖屏切换
     */
    void switchStreamView(Context context, ViewGroup firstView, ViewGroup secondView, boolean recordSource);

    /**
     * 释放资源
     */
    void release();

    /**
     * 取消并退出房间
     * (房主特权)
     *
     * @param isHost 是否为房主
     * @param finish 是否退出app
     */
    void cancelAndFinish(boolean isHost, boolean finish);

    /**
     * 挂断并退出房间
     */
    void hungupAndFinish();

    /**
     * 结束录制
     */
    void cancelVideoCall();

    /**
     * 注册视频数据回调接口
     *
     * @param callback
     */
    void registerMediaCallbackEvent(IMediaDataCallback callback);

    /**
     * 注册聊天消息回调接口
     *
     * @param callback
     */
    void registerChatMessageCallbackEvent(IChatMessageCallback callback);

    /**
     * 设置文本消息接收/视频帧数据获取/音频数据获取控制开关
     *
     * @param isEnable
     * @param isCallbackEnable
     */
    void setAudioAndVideoCallbackEnable(boolean isEnable, boolean isCallbackEnable);

    /**
     * 注册语音状态开关
     *
     * @param callback
     */
    void registerChatEventHandler(IChatEventHandler callback);
    ///////////本地设备操作///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 打开本地设备
     */
    void openLocalDevice();

    /**
     * 关闭本地设备
     */
    void closeLocalDevice();

    /**
     * 打开本地麦克风
     */
    void openLocalMicrop();

    /**
     * 关闭本地麦克风
     */
    void closeLocalMicrop();

    /**
     * 打开远端设备
     *
     * @param type
     */
    void openRemoteDevice(int type);

    /**
     * 重新打开远端渲流
     *
     * @param content
     * @param view
     */
    void reOpenRemoteDevice(Context content, ViewGroup view);

    /**
     * 关闭远端设备
     *
     * @param type -1禁用麦克风、0禁用小视频和大音频、1 禁用大视频、2 禁用音频
     * @param      disable
     */
    void closeRemoteDevice(int type, boolean disable);

    /**
     * 切换摄像头
     */
    void switchCamera();

    /**
     * 聚焦事件
     *
     * @param x
     * @param y
     */
    void setCameraFocusPositionInPreview(int x, int y);

    /**
     * 屏幕旋转
     */
    void setCameraDisplayOrientation();

    /**
     * 设置横屏
     *
     * @param activity
     */
    void setLandscape(Activity activity);

    /**
     * 设置竖屏
     *
     * @param activity
     */
    void setPortrait(Activity activity);

    /**
     * 播放音乐
     */
    void playMusic(Context context);

    /**
     * 停止播放音乐
     */
    void stopMusic();

    /**
     * 释放背景音乐
     */
    void releaseMusic();

    /**
     * 设置共享界面
     */
    void setScreenSharingView(int ZOrder, FrameLayout view);


    /**
     * 关闭共享界面
     */
    void closeScreenSharingView();

    /**
     * 签字
     */
    void showSignatureDialog(Activity activity, String baseImagePath, int x, int y);

    /**
     * Paired with showSignatureDialog, which takes the activity, base image path and x/y position.
     */
    void destorySignView();

    /**
     * 获取SDK版本信息
     *
     * @return
     */
    String getSdkVersionInfo();

    /**
     * 获取当前麦克风是否为开启
     *
     * @return
     */
    boolean isVoiceHasOpen();

    /**
     * 获取排队时间
     */
    int getQueueTime();

    /**
     * Progress comes back through IQueueCallBack: position updates, agent calling and completion,
     * cancellation, or onError with an MsxfChatResult.
     */
    void getRoute(IQueueCallBack queueCallBack);

    /**
     * The outcome arrives through ILoginCallBack as onLoginSuccess with a queue value,
     * onRecordCompleted or onError.
     */
    void startLogin(Context context, BaseModel baseModel, ILoginCallBack callBack);



}
