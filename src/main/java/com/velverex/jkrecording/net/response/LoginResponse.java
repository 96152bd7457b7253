package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

/**
 * Answer of the login: result is the token.
 */
public class LoginResponse extends BaseResponse {

	private String result;

	public String getResult() {
		return result;
	}
}
