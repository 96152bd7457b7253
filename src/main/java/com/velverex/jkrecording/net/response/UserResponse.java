/*
 * A response holding one account summary in a private ResultBean reached through getResult. The
 * bean is a plain holder with a getter and setter per field. Amounts use BigDecimal, each status
 * or result is a separate field from its validity flag, and dates stay as unparsed Strings.
 */
package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

import java.math.BigDecimal;

public class UserResponse extends BaseResponse {

	/**
	 * result : {"account":"string","accumulatedEarnings":0,"annualEarnings":0,"assetsCertificationStatus":
	 * "string","assetsCertificationValid":true,"invalidDate":"string","lastSignIn":"string","name":
	 * "string","processCode":0,"riskAssessmentResult":"string","riskAssessmentValid":true,"totalHoldings":0}
	 */

	private ResultBean result;

	/**
	 * Returns null until setResult is called, so chained calls such as getResult().getName() need
	 * a check first.
	 */
	public ResultBean getResult() {
		return result;
	}

	public void setResult(ResultBean result) {
		this.result = result;
	}

	public static class ResultBean {

		private String account;
		/**
		 * account : string accumulatedEarnings : 0 annualEarnings : 0 assetsCertificationStatus : string
		 * assetsCertificationValid : true invalidDate : string lastSignIn : string name : string processCode
		 * : 0 riskAssessmentResult : string riskAssessmentValid : true totalHoldings : 0
		 */

		private BigDecimal accumulatedEarnings;
		/**
		 * BigDecimal keeps decimal values exact, so sums and comparisons should use methods such
		 * as add and compareTo; equals also compares scale, so 1.0 and 1.00 are not equal.
		 */
		private BigDecimal annualEarnings;
		private String assetsCertificationStatus;
		/**
		 * Independent of assetsCertificationStatus; nothing here derives one from the other, so
		 * both must be read.
		 */
		private boolean assetsCertificationValid;
		/**
		 * Kept as a String with no parsing or format check here, so callers get the text exactly
		 * as it was set.
		 */
		private String invalidDate;
		private String lastSignIn;
		private String name;
		/**
		 * An int that reads 0 until set, so a 0 here cannot be told apart from a result that never
		 * set it.
		 */
		private int processCode;
		private String riskAssessmentResult;
		/**
		 * Separate from riskAssessmentResult, so a result string can be present while this flag is
		 * false.
		 */
		private boolean riskAssessmentValid;
		private BigDecimal totalHoldings;

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public BigDecimal getAccumulatedEarnings() {
			return accumulatedEarnings;
		}

		public void setAccumulatedEarnings(BigDecimal accumulatedEarnings) {
			this.accumulatedEarnings = accumulatedEarnings;
		}

		public BigDecimal getAnnualEarnings() {
			return annualEarnings;
		}

		public void setAnnualEarnings(BigDecimal annualEarnings) {
			this.annualEarnings = annualEarnings;
		}

		public String getAssetsCertificationStatus() {
			return assetsCertificationStatus;
		}

		public void setAssetsCertificationStatus(String assetsCertificationStatus) {
			this.assetsCertificationStatus = assetsCertificationStatus;
		}

		public boolean isAssetsCertificationValid() {
			return assetsCertificationValid;
		}

		public void setAssetsCertificationValid(boolean assetsCertificationValid) {
			this.assetsCertificationValid = assetsCertificationValid;
		}

		public String getInvalidDate() {
			return invalidDate;
		}

		public void setInvalidDate(String invalidDate) {
			this.invalidDate = invalidDate;
		}

		public String getLastSignIn() {
			return lastSignIn;
		}

		public void setLastSignIn(String lastSignIn) {
			this.lastSignIn = lastSignIn;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getProcessCode() {
			return processCode;
		}

		public void setProcessCode(int processCode) {
			this.processCode = processCode;
		}

		public String getRiskAssessmentResult() {
			return riskAssessmentResult;
		}

		public void setRiskAssessmentResult(String riskAssessmentResult) {
			this.riskAssessmentResult = riskAssessmentResult;
		}

		public boolean isRiskAssessmentValid() {
			return riskAssessmentValid;
		}

		public void setRiskAssessmentValid(boolean riskAssessmentValid) {
			this.riskAssessmentValid = riskAssessmentValid;
		}

		public BigDecimal getTotalHoldings() {
			return totalHoldings;
		}

		public void setTotalHoldings(BigDecimal totalHoldings) {
			this.totalHoldings = totalHoldings;
		}
	}
}
