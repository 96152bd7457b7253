/*
 * Bean for one process node of a business flow: ids, order numbers, a result code and result,
 * upload and failure counters, a failure reason, and content or file data. Fields are private,
 * with getters and setters that store values unchecked, except setAtomServiceBid, which accepts
 * only the eleven codes 1000 through 1010. applicationChannel starts at 1 and isGlobal at false;
 * the other ints start at 0 and the strings at null.
 */
package com.pelnerex.ai.doublerecordapi.model;

public class ProcessInfo {

    private int allowFailTimes;//该流程点最大允许提交次数，达到次数以后还是失败，流程节点不再往下执行。
    private int atomServiceBid;//原子服务编号
    /**
     * A new object reports channel 1 until setApplicationChannel is called, even if the value was
     * never received.
     */
    private int applicationChannel = 1;//申请渠道，默认1
    private boolean isGlobal = false;//默认false
    private String customerSerialNumber;//客户流水号
    private String failReason;//失败原因
    private String content;//手机扫码见证通过后，该字段为用户签字图片base64编码
    private String file;
    private String merchantCode;//商户编号
    private int nodeBid;//流程节点号
    private int norder;//流程序号
    private int processBid;//流水号
    private String ccode;//处理结果码
    private int productBid;
    private int result;//结果
    /**
     * uploadTimes, failTimes and allowFailTimes are only stored through their setters; this class
     * never resets, increments or compares them.
     */
    private int uploadTimes;//该流程点已经提交次数，失败清零。
    private int failTimes;//累计失败次数
    private int corder;
    private int ctype;
    public String getCcode() {
        return ccode;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

    public int getUploadTimes() {
        return uploadTimes;
    }

    public void setUploadTimes(int uploadTimes) {
        this.uploadTimes = uploadTimes;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }


    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public int getAllowFailTimes() {
        return allowFailTimes;
    }

    public void setAllowFailTimes(int allowFailTimes) {
        this.allowFailTimes = allowFailTimes;
    }



    public int getApplicationChannel() {
    return applicationChannel;
}

    public void setApplicationChannel(int applicationChannel) {
        this.applicationChannel = applicationChannel;
    }

    public int getAtomServiceBid() {
        return atomServiceBid;
    }

    /**
     * Only the listed codes are stored. Any other value, such as 999 or 1011, matches no case, and
     * with no default branch the field keeps its previous value (0 on a new object). So
     * setAtomServiceBid(1004) followed by setAtomServiceBid(1011) leaves 1004.
     */
    public void setAtomServiceBid(int atomServiceBid) {
        //atomServiceBid = 1000:音频上传 1001：OCR识别 1002：人脸识别 1003：视频面签 1004：录制视频 1005：银行卡OCR识别 1006：电子签名平台接口 1007：视频房间初始化 1008：业务结束接口 1009：截屏 1010：扫码见证
        switch (atomServiceBid){
            // Each case writes back the same literal it matched, so the switch acts as a whitelist
            // and does not map one code to another.
            case 1000:
                this.atomServiceBid = 1000;
                break;
            case 1001:
                this.atomServiceBid = 1001;
                break;
            case 1002:
                this.atomServiceBid = 1002;
                break;
            case 1003:
                this.atomServiceBid = 1003;
                break;
            case 1004:
                this.atomServiceBid = 1004;
                break;
            case 1005:
                this.atomServiceBid = 1005;
                break;
            case 1006:
                this.atomServiceBid = 1006;
                break;
            case 1007:
                this.atomServiceBid = 1007;
                break;
            case 1008:
                this.atomServiceBid = 1008;
                break;
            case 1009:
                this.atomServiceBid = 1009;
                break;
            case 1010:
                this.atomServiceBid = 1010;
                break;

        }


    }

    public String getCustomerSerialNumber() {
        return customerSerialNumber;
    }

    public void setCustomerSerialNumber(String customerSerialNumber) {
        this.customerSerialNumber = customerSerialNumber;
    }

    public int getFailTimes() {
        return failTimes;
    }

    public void setFailTimes(int failTimes) {
        this.failTimes = failTimes;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public int getNodeBid() {
        return nodeBid;
    }

    public void setNodeBid(int nodeBid) {
        this.nodeBid = nodeBid;
    }

    public int getProcessBid() {
        return processBid;
    }

    public void setProcessBid(int processBid) {
        this.processBid = processBid;
    }

    public int getProductBid() {
        return productBid;
    }

    public void setProductBid(int productBid) {
        this.productBid = productBid;
    }

    public int getNorder() {
        return norder;
    }

    public void setNorder(int norder) {
        this.norder = norder;
    }

    public int getCorder() {
        return corder;
    }

    public void setCorder(int corder) {
        this.corder = corder;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }
    public boolean getIsGlobal() {
        return isGlobal;
    }

    public void setIsGlobal(boolean global) {
        isGlobal = global;
    }
}
