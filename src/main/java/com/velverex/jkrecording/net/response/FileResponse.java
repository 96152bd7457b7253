package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

/**
 * An uploaded file: its download URL and its server id.
 */
public class FileResponse extends BaseResponse {

	private ResultBean result;

	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean {

		private String imageUrl;
		private String imageServerId;

		public String getImageUrl() {
			return imageUrl;
		}

		public String getImageServerId() {
			return imageServerId;
		}
	}
}
