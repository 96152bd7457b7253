/*
 * A detail response for one fund product, read through public fields with no accessors. Amounts
 * are BigDecimal so decimal values stay exact. investTimeLimit is a String here, though
 * FundResponse's list records hold it as an int.
 */
package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

import java.math.BigDecimal;
import java.util.List;

public class FundDetailResponse extends BaseResponse {

	public ResultBean result;

	public static class ResultBean {

		public String fundsName;
		public int fundsProductId;
		public String fundsProductImageServerId;
		public BigDecimal increaseAmount;
		public String investTimeLimit;
		public BigDecimal minInvestAmount;
		public String riskLevel;
		public List<DocumentsBean> documents;

		public static class DocumentsBean {

			public String contractFileServerId;
			public String info;
			public boolean enabled;
		}
	}
}
