package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

/**
 * The user's process code: 0 real-name check due, 1 face check due, 2 risk assessment due, 3 all done.
 */
public class CodeResponse extends BaseResponse {

	private int result;

	public int getResult() {
		return result;
	}
}
