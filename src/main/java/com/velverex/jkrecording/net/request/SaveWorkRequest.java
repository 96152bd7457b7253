/*
 * A payload linking a video, given by videoName and videoServerId, to an appointProductId; the int
 * id stays 0 if setAppointProductId is never called.
 */
package com.velverex.jkrecording.net.request;

public class SaveWorkRequest {

	private int appointProductId;
	private String videoName;
	private String videoServerId;

	public int getAppointProductId() {
		return appointProductId;
	}

	public void setAppointProductId(int appointProductId) {
		this.appointProductId = appointProductId;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoServerId() {
		return videoServerId;
	}

	public void setVideoServerId(String videoServerId) {
		this.videoServerId = videoServerId;
	}
}
