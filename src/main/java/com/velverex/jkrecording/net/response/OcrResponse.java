/*
 * Holds a URL and a server id for each of the two ID-card sides. It does not extend BaseResponse,
 * so it has no success flag or message.
 */
package com.velverex.jkrecording.net.response;

/**
 * Both uploaded ID-card sides, put together by InfoPresenter.uploadIdentityImage.
 */
public class OcrResponse {

	/**
	 * Each value has its own setter, so a side whose upload hasn't been recorded leaves both its
	 * URL and its id null.
	 */
	private String mainUrl;
	private String mainId;
	private String backUrl;
	private String backId;

	public String getMainUrl() {
		return mainUrl;
	}

	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	public String getMainId() {
		return mainId;
	}

	public void setMainId(String mainId) {
		this.mainId = mainId;
	}

	public String getBackUrl() {
		return backUrl;
	}

	public void setBackUrl(String backUrl) {
		this.backUrl = backUrl;
	}

	public String getBackId() {
		return backId;
	}

	public void setBackId(String backId) {
		this.backId = backId;
	}
}
