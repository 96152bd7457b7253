/*
 * Shared constants as plain integers and strings: AI service type ids numbered 1000 to 1010, a
 * matching set of eleven service code strings in the same order, and status codes for request and
 * token-refresh results.
 */
package com.pelnerex.ai.doublerecordapi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Constants {

    /**
     * SOURCE retention means the compiler drops this annotation, so it marks code only in source
     * and has no elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AIServices {
    }

    /**
     * Groups reuse values (1001 is both ASR and HTTP_TOKEN_REFRESH_SUCCESS), so compare each value
     * only within its own group.
     */
    int TTS = 1000;// 语音合成
    int ASR = 1001;// 语音识别
    int OCR = 1002;// OCR文字识别
    int BLCard = 1003;// 银行卡识别
    int IdCardFaceMatching = 1004;// 人脸身份识别
    int AntiCheat = 1005;// 反欺诈
    int FaceInside = 1006;// 人脸识别活体检测
    int IdCardFront = 1007;// 身份证正面
    int IdCardBack = 1008;// 身份证背面
    int TouchLight = 1009;// 点亮光
    int Signature = 1010;// 电子签名

    String TTSCode = "YZ000001";
    String ASRCode = "YZ000002";
    String OCRCode = "YZ000003";
    String BLCardCode = "YZ000004";
    String IdCardFaceMatchingCode = "YZ000005";
    String AntiCheatCode = "YZ000006";
    String FaceInsideCode = "YZ000007";
    String IdCardFrontCode = "YZ000008";
    String IdCardBackCode = "YZ000009";
    String TouchLightCode = "YZ000010";
    String SignatureCode = "YZ000011"; // 电子签名
    /**
     * token刷新结果状态相关code
     */
    // 成功
    int HTTP_OK = 200;
    // 成功
    int HTTP_TOKEN_REFRESH_SUCCESS = 1001;
    // token过期
    int HTTP_TOKEN_REFRESH_EXPIRE = 1000;
    // http请求参数错误
    int HTTP_ERROR_PARAMS = 1002;
    int HTTP_TOKEN_REFRESH_BE_OCCUPIED = 1003;
    int HTTP_ERROR_IS_LOGINED = 10002;
}
