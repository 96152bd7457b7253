/*
 * Adds one public String result to the fields that BaseResponse supplies.
 */
package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

public class ChangeUrlResponse extends BaseResponse {

	public String result;
}
