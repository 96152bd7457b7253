package com.pelnerex.ai.doublerecordapi.model;

import com.google.gson.Gson;

/**
 * The call request sent to the queue once the socket is open: the customer and product of the
 * GlobalModel, without its keys and local paths.
 */
public class MsxfAgoraCallModel {
    private String userId;
    private String userName;
    private String userPhone;
    private String cardType;
    private String cardNo;
    private String sex;
    private String cardValidity;
    private String address;
    private String productCode;
    private String productName;
    private String integratorCode;
    private String channelType;
    private String merchantCode;
    private String appId;
    private String title;

    public static MsxfAgoraCallModel fromJson(String json) {
        return new Gson().fromJson(json, MsxfAgoraCallModel.class);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
