/*
 * Provides static entry points that start face liveness detection through SolreVanDetection and ID
 * card front or back recognition through MsOCR. Each method builds the request, if one is needed,
 * and passes the caller's callback straight to the SDK, so results arrive only through that
 * callback.
 */
package com.pelnerex.ai.selfai;

import android.content.Context;

import com.pelnerex.ai.finance.solrevan.SolreVanDetection;
import com.pelnerex.ai.finance.solrevan.model.FaceLivingRequestModel;
import com.pelnerex.ai.ocr.standard.MsOCR;
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse;
import com.pelnerex.ai.ocr.standard.model.IdCardResponse;

import org.json.JSONObject;

public class OCRFaceManager {

    public static void startFaceLive(Context context, String debugURL,
                                     String faceLivingManual, String faceLivingFile,
                                     String https, String bizCode, String tip,
                                     SolreVanDetection.CallBack callBack) {
        FaceLivingRequestModel request = new FaceLivingRequestModel.Builder().build();
        // Only this variant turns on isDetScreenRemark; startFaceLiveNotIdcard starts detection
        // with the builder's default request.
        request.isDetScreenRemark = true;
        SolreVanDetection.builder().start(context, bizCode, request, callBack);
    }

    public static void startFaceLiveNotIdcard(Context context, String debugURL,
                                              String faceLivingManual, String faceLivingFile,
                                              String https, String bizCode, String tip,
                                              SolreVanDetection.CallBack callBack) {
        FaceLivingRequestModel request = new FaceLivingRequestModel.Builder().build();
        SolreVanDetection.builder().start(context, bizCode, request, callBack);
    }

    public static void startFaceVoiceCheck(Context context, String name, String idCard, String bizType, String orderId,
                                           String faceDetection, JSONObject beforeVideo) {
    }

    /**
     * Recognizes the portrait side; the result arrives typed as IdCardResponse, while
     * startIdCardBack uses IdCardBackResponse.
     */
    public static void startIdCard(Context context, MsOCR.CallBack<IdCardResponse> callBack) {
        MsOCR.builder().startIdCardOCR(context, callBack);
    }

    public static void startIdCardBack(Context context, MsOCR.CallBack<IdCardBackResponse> callBack) {
        MsOCR.builder().startIdCardBackOCR(context, callBack);
    }

}
