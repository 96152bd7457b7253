package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

import java.math.BigDecimal;
import java.util.List;

public class NoSignResponse extends BaseResponse {

	/**
	 * result : {"current":0,"orders":[{"asc":true,"column":"string"}],"pages":0,"records":[{
	 * "accomplishDate":"string","econtractNums":"string","fundsName":"string","fundsNums":"string","reserveDate":
	 * "string","riskLevel":"string","subscribeAmount":0}],"searchCount":true,"size":0,"total":0}
	 */

	public ResultBean result;

	public static class ResultBean {
		/**
		 * current : 0 orders : [{"asc":true,"column":"string"}] pages : 0 records : [{"accomplishDate":"string",
		 * "econtractNums":"string","fundsName":"string","fundsNums":"string","reserveDate":"string","riskLevel":
		 * "string","subscribeAmount":0}] searchCount : true size : 0 total : 0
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
			 * accomplishDate : string econtractNums : string fundsName : string fundsNums : string reserveDate :
			 * string riskLevel : string subscribeAmount : 0
			 */

			public String accomplishDate;
			/**
			 * The same listing shape appears in SignResponse, but the field types differ, so the
			 * two are not interchangeable.
			 */
			public String econtractNums;
			public String fundsName;
			/**
			 * This is a String here, but an int in SignResponse.ResultBean.RecordsBean.
			 */
			public String fundsNums;
			public String reserveDate;
			public String riskLevel;
			/**
			 * The sample shows 0. BigDecimal keeps the amount exact, and it can be null where an
			 * int could not.
			 */
			public BigDecimal subscribeAmount;
			/**
			 * This field is not in the sample above. It is a String, while SaveWorkRequest expects
			 * an int appointProductId.
			 */
			public String appointProductId;

		}
	}
}
