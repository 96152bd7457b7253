package cn.priladex.avd;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's member list of a room (only the members the project calls): the own
 * user and the other members the room server told of.
 */
public class MUserManager {
    public interface Listener {
        void onUserJoinNotify(User user);

        void onUserLeaveNotify(User user);

        void onUserLeaveNotify(int reason, User user);

        void onUserUpdateNotify(User user);

        void onUserStatusNotify(int status, String fromId);

        void onUserDataNotify(String userData, String fromId);
    }

    private final Room room;
    private Listener listener;

    MUserManager(Room room) {
        this.room = room;
    }

    public static MUserManager getUserManager(Room room) {
        return room == null ? null : room.userManager;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The user who published this camera or screen, or null. */
    public String getOwnerId(String deviceId) {
        MVideo.Camera camera = room.video.getCamera(deviceId);
        if (camera != null) {
            return camera.owner;
        }
        for (MScreen.ScreenWindow window : room.screen.getPublishedScreens()) {
            if (window.id.equals(deviceId)) {
                return window.owner;
            }
        }
        return null;
    }

    public User getSelfUser() {
        return room.self;
    }

    public String getSelfUserId() {
        return room.self == null ? null : room.self.getUserId();
    }

    /** The other members, count of them from begin on. */
    public List<User> getParticipants(int begin, int count) {
        List<User> users = new ArrayList<>(room.users.values());
        return users.subList(Math.min(begin, users.size()), Math.min(begin + count, users.size()));
    }

    public int getParticipantsCount() {
        return room.users.size();
    }

    public String getUserName(String userId) {
        User user = userId != null && userId.equals(getSelfUserId()) ? room.self : room.users.get(userId);
        return user == null ? null : user.getUserName();
    }

    void joined(User user) {
        if (listener != null) {
            listener.onUserJoinNotify(user);
        }
    }

    void left(User user) {
        if (listener != null) {
            listener.onUserLeaveNotify(user);
        }
    }
}
