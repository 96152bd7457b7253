/*
 * Deserializes one page of holdings or trade records: a total and this page's records. Amounts and
 * shares are BigDecimal, so they keep their decimal digits; HoldFragment formats both with
 * NumberUtil.parse1.
 */
package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

import java.math.BigDecimal;
import java.util.List;

/**
 * A page of the user's holdings (holding=true) or transaction records (holding=false).
 */
public class HoldResponse extends BaseResponse {

	private ResultBean result;

	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean {

		/**
		 * total is an int separate from records.size(). HoldFragment never reads it: it pages on
		 * by appending each new page's records.
		 */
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
			private BigDecimal amount;
			private BigDecimal shares;
			/**
			 * HoldFragment shows tradeType and tradeDate joined by a space in one cell.
			 */
			private String tradeType;
			private String tradeDate;

			public String getFundsName() {
				return fundsName;
			}

			public BigDecimal getAmount() {
				return amount;
			}

			public BigDecimal getShares() {
				return shares;
			}

			public String getTradeType() {
				return tradeType;
			}

			public String getTradeDate() {
				return tradeDate;
			}
		}
	}
}
