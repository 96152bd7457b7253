/*
 * Wraps one event posted on the RxBus: a MsgTag saying which event it is and an untyped body
 * carrying its result. The body's type depends on the tag, and the single-argument constructor
 * leaves the body null.
 */
package cn.priladex.manager.bean;

public class RxBusMsgObj {

    private MsgTag msgTag;
    private Object msgBody;

    public RxBusMsgObj(MsgTag msgTag) {
        this.msgTag = msgTag;
    }

    public RxBusMsgObj(MsgTag msgTag, Object msgBody) {
        this.msgTag = msgTag;
        this.msgBody = msgBody;
    }

    public Object getMsgBody() {
        return msgBody;
    }

    public MsgTag getMsgTag() {
        return msgTag;
    }

    public void setMsgBody(Object msgBody) {
        this.msgBody = msgBody;
    }

    public void setMsgTag(MsgTag msgTag) {
        this.msgTag = msgTag;
    }

    /**
     * AVDManager's subscriber casts the body by tag: Permission expects a
     * RequestPermissions.PermissionCode, AVDEngine_onInitResult, Room_onJoinResult and
     * Room_obtainFailure an Integer code, and AVDEngine_onScheduleRoomResult a ScheduleRoomBean; a
     * body of another type fails the cast, and a null Integer fails on unboxing.
     */
    public enum MsgTag {

        Permission, // 申请权限
        Permission_Write_External_Storage, // 申请日志文件存储权限

        AVDEngine_onInitResult, // AVDEngine初始化结果。
        AVDEngine_onScheduleRoomResult, // 创建房间结果的回调
        AVDEngine_onCallOutGoingDevice,
        AVDEngine_getRoom,

        Room_onJoinResult, // 加入房间结果回调
        Room_obtainFailure, // 获取房间结果回调
        Room_onLeaveIndication,
        Room_onConnectionStatus,
        Room_onOutgoingInviteStatusNotify,

        AVDManager_initComplete,
        AVDManager_joinRoomComplete,

        Meeting_onPublishCameraNotify,
        Meeting_onPublishLocalCameraNotify,
        Meeting_onUnpublishCameraNotify,
        Meeting_onSubscribeResult,
        Meeting_onUnsubscribeResult,
        Meeting_onPublishLocalResult,
        Meeting_onUnpublishLocalResult,
        Meeting_initComplete,
        Meeting_setupMeeting,
        Meeting_usersIsAllLeaved,
        Meeting_onUserJoinNotify,
        Meeting_onUserLeaveNotify,
        Meeting_onAudioLevelMonitorNotify,
        Meeting_onOpenMicrophone,
        Meeting_onCloseMicrophone,
        Meeting_onAudioLevelMonitor,
        Meeting_onMicrophoneStatusNotify,
        Meeting_onPublishScreenNotify,
        Meeting_onUnpublishScreenNotify,
        Meeting_onSubscribeScreenResult,
        Meeting_onUnsubscribeScreenResult

    }


}
