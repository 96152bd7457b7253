/*
 * Carries a face image as two strings, faceRecognitionImage and faceRecognitionImageServerId, both
 * null until set; nothing here ties one to the other.
 */
package com.velverex.jkrecording.net.request;

public class SaveFaceRequest {

	private String faceRecognitionImage;
	private String faceRecognitionImageServerId;

	public String getFaceRecognitionImage() {
		return faceRecognitionImage;
	}

	public void setFaceRecognitionImage(String faceRecognitionImage) {
		this.faceRecognitionImage = faceRecognitionImage;
	}

	public String getFaceRecognitionImageServerId() {
		return faceRecognitionImageServerId;
	}

	public void setFaceRecognitionImageServerId(String faceRecognitionImageServerId) {
		this.faceRecognitionImageServerId = faceRecognitionImageServerId;
	}
}
