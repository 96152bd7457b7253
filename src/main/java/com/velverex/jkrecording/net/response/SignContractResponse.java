/*
 * A response whose result wraps a list of contract beans read through public fields.
 */
package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

import java.util.List;

public class SignContractResponse extends BaseResponse {

	public ResultBean result;

	public static class ResultBean {

		public List<ContractBean> contract;

		/**
		 * Also the element type of NoSignContractResponse.ResultBean.contract, so changing a field
		 * here changes both responses.
		 */
		public static class ContractBean {

			public String applyNo;
			public String contractFileServerId;
			public String info;
			public int id;
			public String custName;
			public String idCard;
			public int contractType;
			public int signStatus;
			public int status;
			public boolean enabled;
		}
	}
}
