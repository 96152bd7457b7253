/*
 * Deserializes a page of earnings records: a total plus records of fund name, BigDecimal earnings
 * and a date string. ProfitAdapter shows all three fields of each record.
 */
package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

import java.math.BigDecimal;
import java.util.List;

/**
 * A page of the user's earnings records.
 */
public class ProfitResponse extends BaseResponse {

	private ResultBean result;

	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean {

		private int total;
		private List<RecordsBean> records;

		public int getTotal() {
			return total;
		}

		public List<RecordsBean> getRecords() {
			return records;
		}

		public static class RecordsBean {

			private String fundsName;
			/**
			 * BigDecimal keeps the exact decimal amount from the body. If the body lacks the
			 * field, it stays null.
			 */
			private BigDecimal earnings;
			private String earningsDate;

			public String getFundsName() {
				return fundsName;
			}

			public BigDecimal getEarnings() {
				return earnings;
			}

			public String getEarningsDate() {
				return earningsDate;
			}
		}
	}
}
