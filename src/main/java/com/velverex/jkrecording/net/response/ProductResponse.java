/*
 * Deserializes one page of reserved products: a total plus the rows under data. BaseInfoAdapter
 * shows productName and treats recordStatus 1 as done and any other value as still to record.
 */
package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

import java.util.List;

/**
 * A page of the user's appointment (reserved) products.
 */
public class ProductResponse extends BaseResponse {

	private ResultBean result;

	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean {

		private int total;
		private List<DataBean> data;

		public int getTotal() {
			return total;
		}

		public List<DataBean> getData() {
			return data;
		}

		public static class DataBean {

			/**
			 * BaseInfoAdapter does not show id.
			 */
			private int id;
			private String productName;
			private int recordStatus;

			public int getId() {
				return id;
			}

			public String getProductName() {
				return productName;
			}

			public int getRecordStatus() {
				return recordStatus;
			}
		}
	}
}
