package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

import java.util.List;

/**
 * The user's qualified-investor asset certification: investor type and image server ids.
 */
public class AssetResponse extends BaseResponse {

	private ResultBean result;

	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean {

		private int investType;
		private List<String> imageServerIds;

		public int getInvestType() {
			return investType;
		}

		public List<String> getImageServerIds() {
			return imageServerIds;
		}
	}
}
