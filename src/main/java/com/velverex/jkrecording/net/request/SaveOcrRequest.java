/*
 * Gathers the text read off an ID card and both uploaded sides into one body for the real-name
 * save. Every field is a String, birthday and validity included, so their format is whatever the
 * caller sets. With setters only, the fields are read solely by reflection when the body is
 * serialized.
 */
package com.velverex.jkrecording.net.request;

/**
 * Body of the real-name record: the ID card's fields and the server ids of both uploaded sides.
 */
public class SaveOcrRequest {

	private String address;
	private String birthday;
	/**
	 * gender is a String here, while ParamResponse reports gender as an int.
	 */
	private String gender;
	private String idNumber;
	private String issuedBy;
	private String name;
	private String nationality;
	private String validity;
	/**
	 * Each side carries two values, the image and its server id, and each has its own setter, so a
	 * side left unset stays null in the body.
	 */
	private String frontImage;
	private String frontImageServerId;
	private String backImage;
	private String backImageServerId;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public void setIssuedBy(String issuedBy) {
		this.issuedBy = issuedBy;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public void setValidity(String validity) {
		this.validity = validity;
	}

	public void setFrontImage(String frontImage) {
		this.frontImage = frontImage;
	}

	public void setFrontImageServerId(String frontImageServerId) {
		this.frontImageServerId = frontImageServerId;
	}

	public void setBackImage(String backImage) {
		this.backImage = backImage;
	}

	public void setBackImageServerId(String backImageServerId) {
		this.backImageServerId = backImageServerId;
	}
}
