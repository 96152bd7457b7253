/*
 * A two-field request payload pairing appointId with serialNumber; appointId reads 0 and
 * serialNumber null until their setters run.
 */
package com.velverex.jkrecording.net.request;

public class BindRequest {

	private int appointId;
	private String serialNumber;

	public int getAppointId() {
		return appointId;
	}

	public void setAppointId(int appointId) {
		this.appointId = appointId;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
