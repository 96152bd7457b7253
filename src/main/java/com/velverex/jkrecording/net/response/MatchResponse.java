package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

/**
 * Whether an appointment product's risk level suits the user's risk assessment.
 */
public class MatchResponse extends BaseResponse {

	private boolean result;

	public boolean isResult() {
		return result;
	}
}
