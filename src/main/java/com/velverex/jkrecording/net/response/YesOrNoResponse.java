/*
 * Adds a single public int result, which reads 0 until it is assigned.
 */
package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

public class YesOrNoResponse extends BaseResponse {

	public int result;
}
