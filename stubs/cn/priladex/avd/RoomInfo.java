package cn.priladex.avd;

/** Stand-in for the engine's room description used to schedule a room (only what is called). */
public class RoomInfo {
    public enum RoomStatus { scheduled, opened, closed }

    final String roomId;
    final boolean open;
    final String ownerId;

    public RoomInfo(String roomId, boolean open, String ownerId) {
        this.roomId = roomId;
        this.open = open;
        this.ownerId = ownerId;
    }
}
