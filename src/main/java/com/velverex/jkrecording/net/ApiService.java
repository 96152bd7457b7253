package com.velverex.jkrecording.net;

import com.velverex.jkrecording.base.BaseResponse;
import com.velverex.jkrecording.net.response.AssetResponse;
import com.velverex.jkrecording.net.response.ChangeUrlResponse;
import com.velverex.jkrecording.net.response.CodeResponse;
import com.velverex.jkrecording.net.response.DictResponse;
import com.velverex.jkrecording.net.response.FileResponse;
import com.velverex.jkrecording.net.response.FrontImageResponse;
import com.velverex.jkrecording.net.response.FundDetailResponse;
import com.velverex.jkrecording.net.response.FundResponse;
import com.velverex.jkrecording.net.response.HoldResponse;
import com.velverex.jkrecording.net.response.InvestResponse;
import com.velverex.jkrecording.net.response.LoginResponse;
import com.velverex.jkrecording.net.response.MatchResponse;
import com.velverex.jkrecording.net.response.NoSignContractResponse;
import com.velverex.jkrecording.net.response.NoSignResponse;
import com.velverex.jkrecording.net.response.ParamResponse;
import com.velverex.jkrecording.net.response.ProductResponse;
import com.velverex.jkrecording.net.response.ProfitResponse;
import com.velverex.jkrecording.net.response.SignContractResponse;
import com.velverex.jkrecording.net.response.SignResponse;
import com.velverex.jkrecording.net.response.UserResponse;
import com.velverex.jkrecording.net.response.YesOrNoResponse;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 描述: 所有接口的请求统一入口
 */
public interface ApiService {
    //根据类型获取字典
    @GET("api/app/dict/type/{type}")
    Observable<DictResponse> getDict(@Path("type") int type);

    //获取用户信息
    @GET("api/app/users")
    Observable<UserResponse> getUserInfo();

    //获取当前用户持仓信息/交易记录
    @GET("api/app/users/holdings")
    Observable<HoldResponse> getHold(@Query("current") int current, @Query("size") int size,
                                     @Query("holding") boolean isHold);

    //获取当前用户投资记录
    @GET("api/app/users/investment-info")
    Observable<InvestResponse> getInvest();

    //更改投资记录
    @PUT("api/app/users/investment-info")
    Observable<BaseResponse> putInvest(@Body RequestBody body);

    //获取当前用户总收益记录
    @GET("api/app/users/earnings")
    Observable<ProfitResponse> getProfit(@Query("current") int page, @Query("size") int size);

    //当前用户动态url
    @GET("/api/app/users/dynamic-sign-url")
    Observable<ChangeUrlResponse> getUrl(@Query("applyNo") String applyNo);

    //登陆
    @POST("api/app/users/session/code")
    Observable<LoginResponse> login(@Body RequestBody body);

    //发送验证码
    @POST("api/app/users/verification-codes")
    Observable<BaseResponse> sendVerify(@Body RequestBody body);

    //查询预约信息
    @GET("api/app/appoint-products")
    Observable<ProductResponse> reserveInformation(@Query("pageNumber") int page,
                                                   @Query("pageSize") int pageSize);

    //查询流程码
    @GET("api/app/users/process-code")
    Observable<CodeResponse> processCode();

    //上传文件
    @Multipart
    @POST("api/app/file/upload")
    Observable<FileResponse> uploadFile(@Part MultipartBody.Part file);

    //获取工单调用参数
    @GET("api/app/drs-work/invoke-parameters")
    Observable<ParamResponse> getParameters();

    //工单录制结束
    @POST("api/app/drs-work/done")
    Observable<BaseResponse> workDone(@Body RequestBody body);

    //OCR识别结果保存
    @POST("api/app/app-identity-authentication/ocr")
    Observable<BaseResponse> saveOcr(@Body RequestBody body);

    //活体识别
    @POST("api/app/app-identity-authentication/face-recognition")
    Observable<BaseResponse> saveFace(@Body RequestBody body);

    //查询基金信息
    @GET("/api/app/funds-products")
    Observable<FundResponse> receiveFundList(@Query("current") int page, @Query("size") int size);

    //查询基金详情
    @GET("/api/app/funds-products/{id}")
    Observable<FundDetailResponse> getFundDetail(@Path("id") String id);

    //查询是否可操作签约
    @GET("/api/app/users/can-operate-sign")
    Observable<YesOrNoResponse> getYesOrNo();

    //查询未签约合同列表
    @GET("/api/app/users/undone-sign-contracts")
    Observable<NoSignContractResponse> getNoSignContractList(@Query("current") int page, @Query("appointProductId") String appointProductId,
                                                             @Query("size") int size);

    //查询已签约合同列表
    @GET("/api/app/users/done-sign-contracts")
    Observable<SignContractResponse> getSignContractList(@Query("current") int page, @Query("appointProductId") String appointProductId,
                                                         @Query("size") int size);

    //查询未签约份额列表
    @GET("/api/app/users/undone-sign")
    Observable<NoSignResponse> getNoSignList(@Query("current") int page, @Query("size") int size);

    //查询已签约份额列表
    @GET("/api/app/users/done-signs")
    Observable<SignResponse> getSignList(@Query("current") int page, @Query("size") int size);

    //风险匹配
    @GET("/api/app/users/is-risk-product-matches")
    Observable<MatchResponse> isRiskProductMatches(@Query("appointProductId") int appointProductId);

    //获取资产认证
    @GET("api/app/users/assets-certification")
    Observable<AssetResponse> getCertification();

    //上传资产证书信息
    @PUT("api/app/users/assets-certification")
    Observable<BaseResponse> putCertification(@Body RequestBody body);

    //获取正面照片ID
    @GET("api/app/users/front-image-id")
    Observable<FrontImageResponse> getFrontImageId();

    //下载文件
    @Streaming
    @GET
    Observable<ResponseBody> downloadImg(@Url String imgUrl);

    //绑定工单ID
    @POST("api/app/drs-work/bind")
    Observable<BaseResponse> bind(@Body RequestBody body);
}
