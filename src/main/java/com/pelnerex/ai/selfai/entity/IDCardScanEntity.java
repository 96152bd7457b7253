/*
 * Holds the fields read from one scanned identity card, the paths of the front and back images,
 * and a numeric code and message, so the result can pass between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must handle the same twelve values in the
 * same order, with code as the only int. A field added or moved in one of them has to be mirrored
 * in the other.
 */
package com.pelnerex.ai.selfai.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class IDCardScanEntity implements Parcelable {

    public String  name;
    public String gender;
    public String nationality;
    public String birth;
    public String address;
    public String idNumber;
    public String validDate;
    public String issure;
    public String frontPath;
    public String backPath;
    /**
     * code and message travel with the card fields, but nothing in this class sets or checks them
     * beyond the plain accessors.
     */
    public int code;
    public String message;

    /**
     * Reads values in exactly the order writeToParcel wrote them. A Parcel carries no field names,
     * so one swapped line shifts every later value into the wrong field without any error.
     */
    public IDCardScanEntity(Parcel in) {
        name = in.readString();
        gender = in.readString();
        nationality = in.readString();
        birth = in.readString();
        address = in.readString();
        idNumber = in.readString();
        validDate = in.readString();
        issure = in.readString();
        frontPath = in.readString();
        backPath = in.readString();
        code = in.readInt();
        message = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel. newArray
     * returns a typed array whose slots are all null.
     */
    public static final Creator<IDCardScanEntity> CREATOR = new Creator<IDCardScanEntity>() {
        @Override
        public IDCardScanEntity createFromParcel(Parcel in) {
            return new IDCardScanEntity(in);
        }

        @Override
        public IDCardScanEntity[] newArray(int size) {
            return new IDCardScanEntity[size];
        }
    };

    /**
     * Returns the same shared static CREATOR instance on every call.
     */
    public static Creator<IDCardScanEntity> getCREATOR() {
        return CREATOR;
    }

    /**
     * Leaves every String null and code at 0. writeString accepts null and readString gives null
     * back for it, so unset fields survive a round trip.
     */
    public IDCardScanEntity() {

    }

    public String getFrontPath() {
        return frontPath;
    }

    public void setFrontPath(String frontPath) {
        this.frontPath = frontPath;
    }

    public String getBackPath() {
        return backPath;
    }

    public void setBackPath(String backPath) {
        this.backPath = backPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getIssure() {
        return issure;
    }

    public void setIssure(String issure) {
        this.issure = issure;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 0 because only strings and an int are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored here. The write order below is the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(gender);
        dest.writeString(nationality);
        dest.writeString(birth);
        dest.writeString(address);
        dest.writeString(idNumber);
        dest.writeString(validDate);
        dest.writeString(issure);
        dest.writeString(frontPath);
        dest.writeString(backPath);
        dest.writeInt(code);
        dest.writeString(message);
    }
}
