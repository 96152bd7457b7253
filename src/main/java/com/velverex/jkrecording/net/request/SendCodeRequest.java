package com.velverex.jkrecording.net.request;

/**
 * Body of the SMS code request: the phone number and the handset it is asked from.
 */
public class SendCodeRequest {

	private String username;
	private String handsetMaker;
	private String operatingSystem;
	private String operatingSystemVersion;
	private String phoneModel;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setHandsetMaker(String handsetMaker) {
		this.handsetMaker = handsetMaker;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public void setOperatingSystemVersion(String operatingSystemVersion) {
		this.operatingSystemVersion = operatingSystemVersion;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}
}
