package com.velverex.jkrecording.net.response;

/**
 * One image of the asset certification: its local file and, once uploaded, its server id.
 */
public class ImageItem {

    private String serverId;
    private String path;

    public ImageItem(String path) {
        this.path = path;
    }

    public ImageItem(String serverId, String path) {
        this.serverId = serverId;
        this.path = path;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
