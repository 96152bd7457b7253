/*
 * A response with investor and bank fields as public strings plus a contract list, all read
 * directly without accessors.
 */
package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

import java.util.List;

public class NoSignContractResponse extends BaseResponse {

	public ResultBean result;

	public static class ResultBean {

		public String bankCard;
		public String certificateNum;
		public String certificateType;
		public String investorMobile;
		public String investorName;
		public String lrc;
		public String nationality;
		public String tradeBank;
		public List<SignContractResponse.ResultBean.ContractBean> contract;

		/**
		 * Duplicates SignContractResponse.ResultBean.ContractBean field for field; contract holds
		 * the latter, so one adapter shows both lists.
		 */
		public static class ContractBean {

			public String applyNo;
			public String contractFileServerId;
			public String info;
			public int id;
			public String custName;
			public String idCard;
			/**
			 * contractType, signStatus and status are ints that read 0 when unset, so a 0 cannot
			 * be told apart from a missing value.
			 */
			public int contractType;
			public int signStatus;
			public int status;
			public boolean enabled;
		}
	}
}
