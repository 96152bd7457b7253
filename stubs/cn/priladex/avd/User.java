package cn.priladex.avd;

/** Stand-in for the engine's room member (only the members the project calls). */
public class User {
    private String userId, userName, userData, userAgent;
    private int status;

    public User(String userId, String userName, int status, String userData, String userAgent) {
        this.userId = userId;
        this.userName = userName;
        this.status = status;
        this.userData = userData;
        this.userAgent = userAgent;
    }

    public String getUserId() {
        return userId;
    }

    String getUserName() {
        return userName;
    }

    public String getUserData() {
        return userData;
    }

    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public String toString() {
        return "User{userId=" + userId + ", userName=" + userName + ", status=" + status
                + ", userData=" + userData + ", userAgent=" + userAgent + "}";
    }
}
