package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

import java.math.BigDecimal;
import java.util.List;

public class FundResponse extends BaseResponse {

	public ResultBean result;

	/**
	 * Paging envelope. records holds the items of the current page, and orders lists the sort
	 * columns with their direction.
	 */
	public static class ResultBean {
		/**
		 * current : 0 orders : [{"asc":true,"column":"string"}] pages : 0 records :
		 * [{"fundsName":"string","fundsProductId":0,"increaseAmount":0,"investTimeLimit":0,"minInvestAmount":0,
		 * "riskLevel":"string"}] searchCount : true size : 0 total : 0
		 */

		public int current;
		public int pages;
		public int size;
		public int total;
		public boolean searchCount;
		public List<OrdersBean> orders;
		public List<RecordsBean> records;

		public static class RecordsBean {
			/**
			 * fundsName : string fundsProductId : 0 increaseAmount : 0 investTimeLimit : 0
			 * minInvestAmount : 0 riskLevel : string
			 */

			public String fundsName;
			public BigDecimal increaseAmount;
			/**
			 * This is an int here, while FundDetailResponse uses a String. A fractional or
			 * non-numeric value cannot be held in this field.
			 */
			public int investTimeLimit;
			public BigDecimal minInvestAmount;
			public String riskLevel;
			public int fundsProductId;
		}

		public static class OrdersBean {
			/**
			 * asc : true column : string
			 */

			public boolean asc;
			public String column;
		}
	}
}
