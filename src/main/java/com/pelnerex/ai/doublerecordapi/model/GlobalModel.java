/*
 * Carries one caller's request into QueueActivity as a Serializable extra, and can also give it as
 * Gson JSON through toJson. The fields are plain values with getters and setters. Two getters fall
 * back to another field when their own is null, so readers of integratorCode and userId get the
 * merchant code or certificate number instead. toJson serialises the raw fields, so these
 * fallbacks never show in its output.
 */
package com.pelnerex.ai.doublerecordapi.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * What the caller hands QueueActivity (extra "globalModel"): the customer, the product, the
 * merchant's code and signing key, and the video engine's settings that come back in the result.
 */
public class GlobalModel implements Serializable {
    private String title;
    private String appId;
    private String secretKey;
    private String serverURI;
    private String userName;
    private String userPhone;
    private String cardType;
    private String cardNo;
    private String sex;
    private String cardValidity;
    private String address;
    private String facePath;
    private String productCode;
    private String productName;
    private String merchantCode;
    private String merchantKey;
    /** The channel the queue reports in its heartbeat (2) unless set. */
    private String channelType = "2";
    private String integratorCode;
    private String userId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getServerURI() {
        return serverURI;
    }

    public void setServerURI(String serverURI) {
        this.serverURI = serverURI;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCardValidity() {
        return cardValidity;
    }

    public void setCardValidity(String cardValidity) {
        this.cardValidity = cardValidity;
    }

    /**
     * address has no getter here, but it still reaches the JSON, because Gson reads the field
     * directly.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getFacePath() {
        return facePath;
    }

    public void setFacePath(String facePath) {
        this.facePath = facePath;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public void setMerchantKey(String merchantKey) {
        this.merchantKey = merchantKey;
    }

    public String getChannelType() {
        return channelType;
    }

    /** The merchant integrates the SDK itself unless an integrator is set. */
    public String getIntegratorCode() {
        // Only null triggers the fallback; an empty string is returned as it is. For example,
        // integratorCode null and merchantCode "M1" gives "M1".
        return integratorCode != null ? integratorCode : merchantCode;
    }

    /** The queue knows the customer by the certificate number unless a user id is set. */
    public String getUserId() {
        // The same null-only fallback applies here; if both userId and cardNo are null, the result
        // is null.
        return userId != null ? userId : cardNo;
    }

    public String toJson() {
        // Gson reads fields rather than getters, and it omits nulls by default. So an unset
        // integratorCode or userId is left out of the JSON rather than filled from merchantCode or
        // cardNo. merchantKey and secretKey are written whenever they are set.
        return new Gson().toJson(this);
    }
}
