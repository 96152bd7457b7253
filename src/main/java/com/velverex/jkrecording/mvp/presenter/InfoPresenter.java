/*
 * Runs the server calls for many screens through one ApiService and hands each result to a view
 * interface. Each public method builds its request: plain arguments, a JSON body made with Gson,
 * or multipart JPEG parts. It passes the request through RxUtils.io_main() and routes success or
 * failure to the view set earlier through the matching setter. Every subscription goes into one
 * CompositeDisposable, so unSubscribe can cancel whatever is still running. One page counter is
 * shared by all paged lists, so only the listing most recently started can be continued with a
 * "more" call.
 */
package com.velverex.jkrecording.mvp.presenter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.gson.Gson;
import com.velverex.jkrecording.mvp.ipresenter.IInfoPresenter;
import com.velverex.jkrecording.mvp.view.AssetView;
import com.velverex.jkrecording.mvp.view.BaseInfoView;
import com.velverex.jkrecording.mvp.view.DictView;
import com.velverex.jkrecording.mvp.view.DynamicUrlView;
import com.velverex.jkrecording.mvp.view.FundDetailView;
import com.velverex.jkrecording.mvp.view.FundView;
import com.velverex.jkrecording.mvp.view.HoldView;
import com.velverex.jkrecording.mvp.view.InvestView;
import com.velverex.jkrecording.mvp.view.MatchView;
import com.velverex.jkrecording.mvp.view.NoSignContractView;
import com.velverex.jkrecording.mvp.view.NoSignView;
import com.velverex.jkrecording.mvp.view.ProfitView;
import com.velverex.jkrecording.mvp.view.SaveLiveView;
import com.velverex.jkrecording.mvp.view.SaveOcrView;
import com.velverex.jkrecording.mvp.view.SaveWorkView;
import com.velverex.jkrecording.mvp.view.SignContractView;
import com.velverex.jkrecording.mvp.view.SignView;
import com.velverex.jkrecording.mvp.view.UserView;
import com.velverex.jkrecording.mvp.view.YesOrNoView;
import com.velverex.jkrecording.net.ApiService;
import com.velverex.jkrecording.net.ServiceGenerator;
import com.velverex.jkrecording.net.request.AssetRequest;
import com.velverex.jkrecording.net.request.BindRequest;
import com.velverex.jkrecording.net.request.SaveFaceRequest;
import com.velverex.jkrecording.net.request.SaveOcrRequest;
import com.velverex.jkrecording.net.request.SaveWorkRequest;
import com.velverex.jkrecording.net.response.FileResponse;
import com.velverex.jkrecording.net.response.InvestResponse;
import com.velverex.jkrecording.net.response.OcrResponse;
import com.velverex.jkrecording.util.L;
import com.velverex.jkrecording.util.MyError;
import com.velverex.jkrecording.util.RxUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class InfoPresenter implements IInfoPresenter, LifecycleObserver {
    /**
     * Holds every subscription started by this presenter. unSubscribe uses clear rather than
     * dispose, so this container still accepts new subscriptions after it has been cleared.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Built once per presenter through ServiceGenerator; every request method in this class goes
     * through this single instance.
     */
    private ApiService apiService = ServiceGenerator.createService(ApiService.class);
    /**
     * Each view field stays null until its setter runs, and the callbacks use it without a null
     * check. The view a method reports to must be set before that method is called. baseInfoView
     * serves getInformation, moreInformation and getProcessCode.
     */
    private BaseInfoView baseInfoView;
    /**
     * Receives the results of both saveOcr and uploadIdentityImage.
     */
    private SaveOcrView saveOcrView;
    /**
     * Receives the results of uploadFile, saveFace and getFrontImageId.
     */
    private SaveLiveView saveLiveView;
    /**
     * Receives the results of saveDone and getParameters.
     */
    private SaveWorkView saveWorkView;
    private UserView userView;
    private AssetView assetView;
    private InvestView investView;
    private DictView dictView;
    private ProfitView profitView;
    private HoldView holdView;
    private MatchView matchView;
    private FundView fundView;
    private FundDetailView fundDetailView;
    private SignView signView;
    private SignContractView signContractView;
    private NoSignView nosignView;
    private NoSignContractView noSignContractView;
    private YesOrNoView yesOrNoView;
    private DynamicUrlView urlView;

    public void setMatchView(MatchView matchView) {
        this.matchView = matchView;
    }

    public void setAssetView(AssetView assetView) {
        this.assetView = assetView;
    }

    public void setDictView(DictView dictView) {
        this.dictView = dictView;
    }

    public void setHoldView(HoldView holdView) {
        this.holdView = holdView;
    }

    public void setInvestView(InvestView investView) {
        this.investView = investView;
    }

    public void setProfitView(ProfitView profitView) {
        this.profitView = profitView;
    }

    public void setUserView(UserView userView) {
        this.userView = userView;
    }

    public void setSaveWorkView(SaveWorkView saveWorkView) {
        this.saveWorkView = saveWorkView;
    }

    public void setSaveLiveView(SaveLiveView saveLiveView) {
        this.saveLiveView = saveLiveView;
    }

    public void setSaveOcrView(SaveOcrView saveOcrView) {
        this.saveOcrView = saveOcrView;
    }

    public void setBaseInfoView(BaseInfoView baseInfoView) {
        this.baseInfoView = baseInfoView;
    }

    public void setFundView(FundView fundView) {
        this.fundView = fundView;
    }

    public void setFundDetailView(FundDetailView fundDetailView) {
        this.fundDetailView = fundDetailView;
    }

    public void setSignView(SignView signView) {
        this.signView = signView;
    }

    public void setSignContractView(SignContractView signContractView) {
        this.signContractView = signContractView;
    }

    public void setNoSignView(NoSignView nosignView) {
        this.nosignView = nosignView;
    }

    public void setNoSignContractView(NoSignContractView noSignContractView) {
        this.noSignContractView = noSignContractView;
    }

    public void setYesOrNoView(YesOrNoView yesOrNoView) {
        this.yesOrNoView = yesOrNoView;
    }

    public void setUrlView(DynamicUrlView urlView) {
        this.urlView = urlView;
    }


    /**
     * Shared by every paged list: information, profit, hold, funds, signed and unsigned lists.
     * Example: after getInformation and two moreInformation calls the counter is 3. A call to
     * getSignList then sets it to 1, so the next moreInformation asks for page 2 instead of page
     * 4.
     */
    private int page = 1;

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreateX() {
    }


    @Override
    public void subscribe() {
    }

    @Override
    public void getInformation() {
        // Starts the information list from the first page. Every paged request in this class uses
        // a fixed page size of 10.
        page = 1;
        disposable.add(apiService.reserveInformation(page, 10)
                .compose(RxUtils.io_main())
                .subscribe(response -> baseInfoView.infoSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // MyError's own handling runs first, then the view is told of the failure;
                        // the same order holds in every error handler here.
                        super.accept(throwable);
                        baseInfoView.infoError(throwable);
                    }
                }));
    }

    @Override
    public void moreInformation() {
        // The counter is raised before the request and is lowered again if the call fails. After a
        // first load, the next call asks for page 2, then page 3.
        page++;
        disposable.add(apiService.reserveInformation(page, 10)
                .compose(RxUtils.io_main())
                .subscribe(response -> baseInfoView.moreSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The counter is lowered before super.accept, so it is restored even if
                        // that call throws and the view is never notified. Example: a failed
                        // request for page 2 sets the counter back to 1, and a retry asks for page
                        // 2 again.
                        page--;
                        super.accept(throwable);
                        baseInfoView.moreError(throwable);
                    }
                }));
    }

    @Override
    public void getProcessCode() {
        // Not paged and leaves the counter alone; the result goes to baseInfoView's code
        // callbacks.
        disposable.add(apiService.processCode()
                .compose(RxUtils.io_main())
                .subscribe(response -> baseInfoView.codeSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        baseInfoView.codeError(throwable);
                    }
                }));
    }

    @Override
    public void saveOcr(SaveOcrRequest request) {
        // The whole request object is serialized by a new Gson instance into an application/json
        // body. saveFace, saveDone, putAsset, putInvest and bind build their bodies the same way.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), new Gson().toJson(request));
        disposable.add(apiService.saveOcr(requestBody)
                .compose(RxUtils.io_main())
                .subscribe(ocrResponse -> saveOcrView.saveSuccess(ocrResponse), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        saveOcrView.saveError(throwable);
                    }
                }));
    }

    @Override
    public void uploadIdentityImage(String frontImg, String backImg) {
        // The paths are used as given; nothing here checks that the files exist before the parts
        // are built.
        File file1 = new File(frontImg);
        File file2 = new File(backImg);

        RequestBody requestFile1 = RequestBody.create(MediaType.parse("image/jpeg"), file1);
        RequestBody requestFile2 = RequestBody.create(MediaType.parse("image/jpeg"), file2);
        // Both parts use the form field name "file". Each part goes out in its own uploadFile
        // request, not together in one request.
        MultipartBody.Part body1 = MultipartBody.Part.createFormData("file", file1.getName(), requestFile1);
        MultipartBody.Part body2 = MultipartBody.Part.createFormData("file", file2.getName(), requestFile2);

        Observable<FileResponse> observable1 = apiService.uploadFile(body1);
        Observable<FileResponse> observable2 = apiService.uploadFile(body2);

        // zip waits for one response from each upload and merges them into a single OcrResponse.
        // If either upload fails, the zipped stream fails, the other result is discarded, and
        // uploadError is called once.
        disposable.add(Observable.zip(observable1, observable2, new BiFunction<FileResponse, FileResponse, OcrResponse>() {

            @Override
            public OcrResponse apply(FileResponse fileResponse, FileResponse fileResponse2) throws Exception {
                OcrResponse response = new OcrResponse();

                // Argument order fixes the mapping: the first upload (frontImg) fills the main URL
                // and id, and the second (backImg) fills the back ones.
                response.setMainUrl(fileResponse.getResult().getImageUrl());
                response.setMainId(fileResponse.getResult().getImageServerId());
                response.setBackUrl(fileResponse2.getResult().getImageUrl());
                response.setBackId(fileResponse2.getResult().getImageServerId());
                return response;
            }

        }).compose(RxUtils.io_main())
                .subscribe(ocrResponse -> saveOcrView.uploadSuccess(ocrResponse), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        saveOcrView.uploadError(throwable);
                    }
                }));

    }

    @Override
    public void uploadFile(final String path) {
        // Same JPEG multipart shape as the identity upload, but a single file whose result goes to
        // saveLiveView.
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        disposable.add(apiService.uploadFile(body)
                .compose(RxUtils.io_main())
                .subscribe(fileResponse -> saveLiveView.uploadSuccess(fileResponse), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        saveLiveView.uploadError(throwable);
                    }
                }));
    }

    @Override
    public void saveFace(SaveFaceRequest request) {
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), new Gson().toJson(request));
        disposable.add(apiService.saveFace(requestBody)
                .compose(RxUtils.io_main())
                .subscribe(response -> saveLiveView.saveSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        saveLiveView.saveError(throwable);
                    }
                }));
    }

    @Override
    public void saveDone(SaveWorkRequest request) {
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), new Gson().toJson(request));
        // The request is posted through workDone, and the outcome goes to saveWorkView's save
        // callbacks.
        disposable.add(apiService.workDone(requestBody)
                .compose(RxUtils.io_main())
                .subscribe(response -> saveWorkView.saveSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        saveWorkView.saveError(throwable);
                    }
                }));
    }

    @Override
    public void getParameters() {
        // Parameters are fetched with no arguments and reported to the same saveWorkView that
        // saveDone uses.
        disposable.add(apiService.getParameters()
                .compose(RxUtils.io_main())
                .subscribe(paramResponse -> saveWorkView.paramSuccess(paramResponse), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        saveWorkView.paramError(throwable);
                    }
                }));
    }

    @Override
    public void getFrontImageId() {
        disposable.add(apiService.getFrontImageId()
                .compose(RxUtils.io_main())
                .subscribe(frontImageResponse -> saveLiveView.frontSuccess(frontImageResponse), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        saveLiveView.frontError(throwable);
                    }
                }));
    }

    @Override
    public void bind(int appointId, String sn) {
        // The two arguments become appointId and serialNumber in the JSON body.
        BindRequest request = new BindRequest();
        request.setAppointId(appointId);
        request.setSerialNumber(sn);
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), new Gson().toJson(request));
        disposable.add(apiService.bind(requestBody)
                .compose(RxUtils.io_main())
                .subscribe(bindResponse -> {
                    if (bindResponse.isSuccess())
                        L.e("bind 成功");
                    else L.e("bind失败");
                }, new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        L.e("bind失败" + throwable.getMessage());
                    }
                }));
    }

    @Override
    public void getUserInfo() {
        disposable.add(apiService.getUserInfo()
                .compose(RxUtils.io_main())
                .subscribe(userResponse -> userView.userSuccess(userResponse), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        userView.userError(throwable);
                    }
                }));
    }

    @Override
    public void getAsset() {
        // Reads go through getCertification and writes in putAsset through putCertification; both
        // report to assetView, with get and put having separate callbacks.
        disposable.add(apiService.getCertification()
                .compose(RxUtils.io_main())
                .subscribe(assetResponse -> assetView.getSuccess(assetResponse), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        assetView.getError(throwable);
                    }
                }));
    }

    @Override
    public void putAsset(AssetRequest request) {
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), new Gson().toJson(request));
        disposable.add(apiService.putCertification(requestBody)
                .compose(RxUtils.io_main())
                .subscribe(response -> assetView.putSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        assetView.putError(throwable);
                    }
                }));
    }

    @Override
    public void getInvest() {
        disposable.add(apiService.getInvest()
                .compose(RxUtils.io_main())
                .subscribe(response -> investView.getSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        investView.getError(throwable);
                    }
                }));
    }

    @Override
    public void putInvest(InvestResponse.ResultBean result) {
        // The InvestResponse.ResultBean passed in is serialized directly as the body, with no
        // separate request type.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), new Gson().toJson(result));
        disposable.add(apiService.putInvest(requestBody)
                .compose(RxUtils.io_main())
                .subscribe(response -> investView.putSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        investView.putError(throwable);
                    }
                }));
    }

    @Override
    public void getDict(int type) {
        // The type argument is forwarded unchanged; this call is not paged.
        disposable.add(apiService.getDict(type)
                .compose(RxUtils.io_main())
                .subscribe(response -> dictView.dictSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dictView.dictError(throwable);
                    }
                }));
    }

    @Override
    public void getProfit() {
        // Starts the profit list at page 1; moreProfit continues from this counter.
        page = 1;
        disposable.add(apiService.getProfit(page, 10)
                .compose(RxUtils.io_main())
                .subscribe(response -> profitView.getSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        profitView.getError(throwable);
                    }
                }));
    }

    @Override
    public void moreProfit() {
        // Same pattern as moreInformation: the counter goes up before the request and back down if
        // the request fails.
        page++;
        disposable.add(apiService.getProfit(page, 10)
                .compose(RxUtils.io_main())
                .subscribe(response -> profitView.moreSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        page--;
                        super.accept(throwable);
                        profitView.moreError(throwable);
                    }
                }));
    }

    @Override
    public void getHold(boolean holding) {
        // The holding flag is passed on every page request. moreHold must get the same flag as the
        // getHold that started the list, or it continues with pages of a different listing.
        page = 1;
        disposable.add(apiService.getHold(page, 10, holding)
                .compose(RxUtils.io_main())
                .subscribe(response -> holdView.getSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        holdView.getError(throwable);
                    }
                }));
    }

    @Override
    public void moreHold(boolean holding) {
        // Uses the shared counter from getHold. Pass the same holding flag that getHold used.
        page++;
        disposable.add(apiService.getHold(page, 10, holding)
                .compose(RxUtils.io_main())
                .subscribe(response -> holdView.moreSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        page--;
                        super.accept(throwable);
                        holdView.moreError(throwable);
                    }
                }));
    }

    @Override
    public void productMatches(final int appointProductId) {
        // The appointed product id is forwarded unchanged, and the result goes to matchView.
        disposable.add(apiService.isRiskProductMatches(appointProductId)
                .compose(RxUtils.io_main())
                .subscribe(response -> matchView.matchSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        matchView.matchError(throwable);
                    }
                }));
    }

    @Override
    public void receiveFundList() {
        // Sets the shared counter to 1 and asks for the first 10 funds. A following
        // moreInformation, moreProfit or moreHold will then ask for page 2 of its own list.
        page = 1;
        disposable.add(apiService.receiveFundList(page, 10)
                .compose(RxUtils.io_main())
                .subscribe(response -> fundView.receiveSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        fundView.receiveError(throwable);
                    }
                }));
    }


    @Override
    public void getFundDetailList(String fundsProductId) {
        // The fund product id string is passed through unchanged to getFundDetail.
        disposable.add(apiService.getFundDetail(fundsProductId)
                .compose(RxUtils.io_main())
                .subscribe(response -> fundDetailView.getDetailSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        fundDetailView.getDetailError(throwable);
                    }
                }));
    }


    @Override
    public void getSignList() {
        // Also resets the shared counter, which interrupts any list being continued by a "more"
        // method.
        page = 1;
        disposable.add(apiService.getSignList(page, 10)
                .compose(RxUtils.io_main())
                .subscribe(response -> signView.signSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        signView.signError(throwable);
                    }
                }));
    }


    @Override
    public void getSignContractList(String appointProductId) {
        // Resets the shared counter before asking for the first page of contracts for this
        // product.
        page = 1;
        // The argument order here is page, appointed product id, page size, unlike the two-argument paged
        // calls.
        disposable.add(apiService.getSignContractList(page, appointProductId, 10)
                .compose(RxUtils.io_main())
                .subscribe(response -> signContractView.signContractSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        signContractView.signContractError(throwable);
                    }
                }));
    }

    @Override
    public void getNoSignList() {
        page = 1;
        disposable.add(apiService.getNoSignList(page, 10)
                .compose(RxUtils.io_main())
                .subscribe(response -> nosignView.noSignSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        nosignView.noSignError(throwable);
                    }
                }));
    }


    @Override
    public void getNoSignContractList(String appointProductId) {
        // Like the other first-page calls, this resets the counter that the "more" methods
        // continue from.
        page = 1;
        // Same argument order as the signed contract list: page, appointed product id, page size.
        disposable.add(apiService.getNoSignContractList(page, appointProductId, 10)
                .compose(RxUtils.io_main())
                .subscribe(response -> noSignContractView.noSignContractSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        noSignContractView.noSignContractError(throwable);
                    }
                }));
    }

    @Override
    public void getYesOrNo() {
        // Success goes to yesSuccess and failure to noError on the same view.
        disposable.add(apiService.getYesOrNo()
                .compose(RxUtils.io_main())
                .subscribe(response -> yesOrNoView.yesSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        yesOrNoView.noError(throwable);
                    }
                }));
    }

    @Override
    public void getUrl(String applyNo) {
        // applyNo is forwarded unchanged, and the result goes to urlView.
        disposable.add(apiService.getUrl(applyNo)
                .compose(RxUtils.io_main())
                .subscribe(response -> urlView.urlSuccess(response), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        urlView.urlError(throwable);
                    }
                }));
    }

    @Override
    public void unSubscribe() {
        // Cancels every request still running, so no callback reaches a view afterwards. The
        // presenter can still start new requests after this call.
        disposable.clear();
    }
}
