package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

/**
 * Server id of the ID card's front image that the user saved with the real-name check.
 */
public class FrontImageResponse extends BaseResponse {

	private String result;

	public String getResult() {
		return result;
	}
}
