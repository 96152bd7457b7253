/*
 * Deserializes the parameters of the double-record work order. gender and cardType arrive as int
 * codes, and no meaning for them is defined here. cardNo and validity stay strings as sent.
 */
package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

/**
 * Parameters of the video double-record work order: the user's identity and the face image to compare.
 */
public class ParamResponse extends BaseResponse {

	private ResultBean result;

	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean {

		private String faceCompareImgId;
		private String userName;
		private String userPhone;
		private String validity;
		private String address;
		private int gender;
		private int cardType;
		private String cardNo;
		/**
		 * productCode comes in the same bean as the identity fields, so one answer gives the work
		 * order both the person and the product.
		 */
		private String productCode;

		public String getFaceCompareImgId() {
			return faceCompareImgId;
		}

		public String getUserName() {
			return userName;
		}

		public String getUserPhone() {
			return userPhone;
		}

		public String getValidity() {
			return validity;
		}

		public String getAddress() {
			return address;
		}

		public int getGender() {
			return gender;
		}

		public int getCardType() {
			return cardType;
		}

		public String getCardNo() {
			return cardNo;
		}

		public String getProductCode() {
			return productCode;
		}
	}
}
