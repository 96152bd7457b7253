/*
 * Gathers the three login fields through setters; with no getters, the fields can be read only by
 * reflection, for example by a JSON serializer.
 */
package com.velverex.jkrecording.net.request;

/**
 * Body of the login by SMS code.
 */
public class LoginRequest {

	private String username;
	private String password;
	private String verificationCode;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
}
