/*
 * Carries one dictionary type's entries as id/text pairs. result stays null unless the body fills
 * it, so callers check it before iterating.
 */
package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

import java.util.List;

/**
 * The entries of one dictionary type (27 occupations, 28 taxpayer-id kinds).
 */
public class DictResponse extends BaseResponse {

	private List<ResultBean> result;

	public List<ResultBean> getResult() {
		return result;
	}

	public static class ResultBean {

		private int id;
		private String text;

		public int getId() {
			return id;
		}

		/**
		 * Unlike the other response beans, entries here have setters, so the app can build them
		 * too.
		 */
		public void setId(int id) {
			this.id = id;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
