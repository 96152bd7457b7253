package com.velverex.jkrecording.mvp.ipresenter;

import com.velverex.jkrecording.base.BasePresenter;
import com.velverex.jkrecording.net.request.AssetRequest;
import com.velverex.jkrecording.net.request.SaveFaceRequest;
import com.velverex.jkrecording.net.request.SaveOcrRequest;
import com.velverex.jkrecording.net.request.SaveWorkRequest;
import com.velverex.jkrecording.net.response.InvestResponse;

/**
 * Every method returns void, so results reach the caller by another route, not as a return value.
 */
public interface IInfoPresenter extends BasePresenter {

    void bind(int type, String code);
    void getDict(int type);
    void getInformation();
    void moreInformation();
    void getAsset();
    void putAsset(AssetRequest request);
    void getHold(boolean isSwipe);
    void moreHold(boolean isSwipe);
    void getProfit();
    void moreProfit();
    void getParameters();
    void uploadFile(String code);
    void getProcessCode();
    void saveDone(SaveWorkRequest request);
    void getFundDetailList(String fundCode);
    void getUrl(String prodCode);
    void uploadIdentityImage(String imageBase64,String flag);
    void getFrontImageId();
    void saveFace(SaveFaceRequest saveFaceRequest);
    void getInvest();
    void putInvest(InvestResponse.ResultBean itemsBean);
    void getUserInfo();
    void saveOrc(SaveOcrRequest request);
    void getYesOrNo();
    void getSignList();
    void getSignContractList(String name);
    void getNoSignList();
    void getNoSignContractList(String name);
    void receiveFundList();
    /**
     * Takes an int, while getFundDetailList takes its fund code as a String.
     */
    void productMatches(int fundCode);
}
