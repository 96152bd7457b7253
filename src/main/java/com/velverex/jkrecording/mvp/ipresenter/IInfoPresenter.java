/*
 * Declares the presenter actions behind the info screens: binding an appointment, loading
 * dictionaries, information, assets, holdings and profits with matching "more" calls, uploading
 * files and identity images, saving face, OCR and work results, and listing signed and unsigned
 * contracts. Because it extends BasePresenter, implementations also keep the subscribe and
 * unSubscribe lifecycle.
 */
package com.velverex.jkrecording.mvp.ipresenter;

import com.velverex.jkrecording.base.BasePresenter;
import com.velverex.jkrecording.net.request.AssetRequest;
import com.velverex.jkrecording.net.request.SaveFaceRequest;
import com.velverex.jkrecording.net.request.SaveOcrRequest;
import com.velverex.jkrecording.net.request.SaveWorkRequest;
import com.velverex.jkrecording.net.response.InvestResponse;

public interface IInfoPresenter extends BasePresenter {

    void bind(int appointId, String serialNumber);
    void getDict(int type);
    void getInformation();
    void moreInformation();
    void getAsset();
    void putAsset(AssetRequest request);
    /**
     * The flag picks holding or non-holding records; moreHold takes the same flag to continue that
     * list.
     */
    void getHold(boolean holding);
    void moreHold(boolean holding);
    void getProfit();
    void moreProfit();
    void getParameters();
    void uploadFile(String path);
    void getProcessCode();
    void saveDone(SaveWorkRequest request);
    void getFundDetailList(String fundsProductId);
    void getUrl(String applyNo);
    void uploadIdentityImage(String frontImagePath, String backImagePath);
    void getFrontImageId();
    void saveFace(SaveFaceRequest saveFaceRequest);
    void getInvest();
    void putInvest(InvestResponse.ResultBean itemsBean);
    void getUserInfo();
    void saveOcr(SaveOcrRequest request);
    void getYesOrNo();
    void getSignList();
    void getSignContractList(String appointProductId);
    void getNoSignList();
    void getNoSignContractList(String appointProductId);
    void receiveFundList();
    void productMatches(int appointProductId);
}
