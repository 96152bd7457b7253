package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

import java.math.BigDecimal;
import java.util.List;

public class SignResponse extends BaseResponse {

	/**
	 * result : {"current":0,"orders":[{"asc":true,"column":"string"}],"pages":0,"records":[{
	 * "accomplishDate":"string","econtractNums":"string","fundsName":"string","fundsNums":0,"reserveDate":"string",
	 * "riskLevel":"string","subscribeAmount":0}],"searchCount":true,"size":0,"total":0}
	 */


	public ResultBean result;

	/**
	 * Paging envelope. records holds the current page and orders holds the sort columns.
	 */
	public static class ResultBean {
		/**
		 * current : 0 orders : [{"asc":true,"column":"string"}] pages : 0 records : [{"accomplishDate":"string",
		 * "econtractNums":"string","fundsName":"string","fundsNums":0,"reserveDate":"string","riskLevel":"string",
		 * "subscribeAmount":0}] searchCount : true size : 0 total : 0
		 */

		public int current;
		public int pages;
		public int size;
		public int total;
		public boolean searchCount;
		public List<OrdersBean> orders;
		public List<RecordsBean> records;

		public static class OrdersBean {
			/**
			 * asc : true column : string
			 */

			public boolean asc;
			public String column;
		}

		public static class RecordsBean {
			/**
			 * accomplishDate : string econtractNums : string fundsName : string fundsNums : 0 reserveDate : string
			 * riskLevel : string subscribeAmount : 0
			 */

			public String accomplishDate;
			public String econtractNums;
			public String fundsName;
			/**
			 * This is an int here, matching the sample value 0, while NoSignResponse declares
			 * fundsNums as a String.
			 */
			public int fundsNums;
			public String reserveDate;
			public String riskLevel;
			public BigDecimal subscribeAmount;
			/**
			 * This field is not in the sample above. It is a String, while SaveWorkRequest expects
			 * an int appointProductId.
			 */
			public String appointProductId;

		}
	}
}
