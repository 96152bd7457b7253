package cn.priladex.manager.bean;

/**
 * Result of scheduling (creating) a room, as CallbackManager posts it: 0 ok, 40005 the room
 * exists already, anything else a failure.
 */
public class ScheduleRoomBean {
    private int result;
    private String roomId;

    public ScheduleRoomBean(int result, String roomId) {
        this.result = result;
        this.roomId = roomId;
    }

    public int getResult() {
        return result;
    }

    public String getRoomId() {
        return roomId;
    }
}
