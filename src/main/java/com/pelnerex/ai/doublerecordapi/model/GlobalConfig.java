/*
 * Holds session values (user, address, business, integrator and product codes, reservation, call
 * parameter, signature image path and position, a self-IP flag) in one lazily created,
 * process-wide instance that can also travel through an Android Parcel. getInstance builds the
 * instance on first use, and release drops it so the next getInstance starts from an empty object.
 * writeToParcel and readFromParcel must keep the same field order and types. CREATOR rebuilds a
 * separate object from a Parcel, not the shared instance.
 */
package com.pelnerex.ai.doublerecordapi.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 内部使用参数 外部请不要调用或修改
 * SDK内部互相传递使用
 */

public class GlobalConfig implements Parcelable {
    /**
     * volatile makes a thread that reads a non-null reference also see the fully constructed
     * object, which the double-checked getInstance relies on.
     */
    private static volatile GlobalConfig mInstance;

    /**
     * Although release is an instance method, it clears the shared static reference. Anyone still
     * holding the old object keeps its values, while the next getInstance returns a fresh object
     * with null strings, zero ints and false.
     */
    public void release() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    private GlobalConfig() {

    }

    /**
     * Only CREATOR calls this constructor, so every unparcelled object is separate from the shared
     * instance.
     */
    private GlobalConfig(Parcel src) {
        readFromParcel(src);
    }

    /**
     * 双重检查单例
     */
    public static GlobalConfig getInstance() {
        // This first check skips the lock once the instance exists, so later calls cost only a
        // volatile read.
        if (mInstance == null) {
            synchronized (GlobalConfig.class) {
                // Re-checking under the lock stops a thread that waited at synchronized from
                // replacing the instance another thread has just created.
                if (mInstance == null) {
                    mInstance = new GlobalConfig();
                }
            }
        }
        return mInstance;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    private String nickName;

    public String getStrUserId() {
        return strUserId;
    }

    public void setStrUserId(String strUserId) {
        this.strUserId = strUserId;
    }

    private String strUserId;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    private String address;

    private String businessCode;

    public String getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public String getIntegratorCode() {
        return integratorCode;
    }

    public void setIntegratorCode(String integratorCode) {
        this.integratorCode = integratorCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getReservationNo() {
        return reservationNo;
    }

    public void setReservationNo(String reservationNo) {
        this.reservationNo = reservationNo;
    }

    public String getVideoCallParameter() {
        return videoCallParameter;
    }

    public void setVideoCallParameter(String videoCallParameter) {
        this.videoCallParameter = videoCallParameter;
    }

    private String integratorCode;

    private String reservationNo;
    private String videoCallParameter;
    private String productCode;


    private String signImagePath;

    private int signPositionX;
    private int signPositionY;

    private boolean isCallParamTransSelfIp;

    public String getSignImagePath() {
        return signImagePath;
    }

    public void setSignImagePath(String signImagePath) {
        this.signImagePath = signImagePath;
    }

    public int getSignPositionX() {
        return signPositionX;
    }

    public void setSignPositionX(int signPositionX) {
        this.signPositionX = signPositionX;
    }

    public int getSignPositionY() {
        return signPositionY;
    }

    public void setSignPositionY(int signPositionY) {
        this.signPositionY = signPositionY;
    }

    public boolean isCallParamTransSelfIp() {
        return isCallParamTransSelfIp;
    }

    public void setCallParamTransSelfIp(boolean callParamTransSelfIp) {
        isCallParamTransSelfIp = callParamTransSelfIp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: eight strings, sign path, X, Y, flag. A new field must
        // be added at the same position here and in readFromParcel, or every later value is read
        // from the wrong place.
        dest.writeString(nickName);
        dest.writeString(strUserId);
        dest.writeString(address);
        dest.writeString(businessCode);
        dest.writeString(integratorCode);
        dest.writeString(productCode);
        dest.writeString(reservationNo);
        dest.writeString(videoCallParameter);

        dest.writeString(signImagePath);
        dest.writeInt(signPositionX);
        dest.writeInt(signPositionY);
        // The boolean goes out as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isCallParamTransSelfIp ? 1 : 0));

    }

    /**
     * Reads in the same order writeToParcel writes: eight strings, then the sign image path, then
     * X and Y, then the self-IP flag.
     */
    private void readFromParcel(Parcel src) {
        nickName = src.readString();
        strUserId = src.readString();
        address = src.readString();
        businessCode = src.readString();
        integratorCode = src.readString();
        productCode = src.readString();
        reservationNo = src.readString();
        videoCallParameter = src.readString();
        signImagePath = src.readString();
        signPositionX = src.readInt();
        signPositionY = src.readInt();
        // Any non-zero byte reads back as true, which matches the 1 or 0 written above.
        isCallParamTransSelfIp = src.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR. Values read through it land in a new object and do
     * not change what getInstance returns unless someone copies them.
     */
    public static final Creator<GlobalConfig> CREATOR = new Creator<GlobalConfig>() {
        @Override
        public GlobalConfig createFromParcel(Parcel source) {
            return new GlobalConfig(source);
        }

        @Override
        public GlobalConfig[] newArray(int size) {
            // The array comes back filled with nulls, sized as requested.
            return new GlobalConfig[size];
        }
    };

}
