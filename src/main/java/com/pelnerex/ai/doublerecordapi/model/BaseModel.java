package com.pelnerex.ai.doublerecordapi.model;

/** Login parameters of the video engine: the app's key pair, the room server and the user. */
public class BaseModel {
    private String appId;
    private String accessKey;
    private String secretKey;
    private String serverURI;
    private String strUserId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getServerURI() {
        return serverURI;
    }

    public void setServerURI(String serverURI) {
        this.serverURI = serverURI;
    }

    public void setStrUserId(String strUserId) {
        this.strUserId = strUserId;
    }

    /** Request parameters; subclasses add their own. */
    public static class ParamsEntity {
    }
}
