/*
 * Runs a face liveness check, then compares the captured face with a reference image downloaded
 * from the server, and on a match uploads and saves the captured face. initViews asks the
 * presenter for the reference image id, and next starts detection once permissions are granted. A
 * successful detection feeds downloadOcrImage, which downloads, stores and compares the images,
 * then calls presenter.uploadFile. uploadSuccess then calls saveFace, and saveSuccess opens
 * VerifySuccessActivity. The inherited dialog field is shared across these steps, and each
 * terminal callback dismisses whichever dialog is current. Presenter calls and local Rx
 * subscriptions are cancelled on dialog cancel and in onDestroy.
 */
package com.velverex.jkrecording.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import com.google.gson.Gson;
import com.pelnerex.ai.finance.solrevan.SolreVanDetection;
import com.pelnerex.ai.selfai.impls.DetectFaceHelper;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.umeng.analytics.MobclickAgent;
import com.velverex.jkrecording.App;
import com.velverex.jkrecording.Constant;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;
import com.velverex.jkrecording.base.BaseResponse;
import com.velverex.jkrecording.mvp.presenter.InfoPresenter;
import com.velverex.jkrecording.mvp.view.SaveLiveView;
import com.velverex.jkrecording.net.ApiService;
import com.velverex.jkrecording.net.ServiceGenerator;
import com.velverex.jkrecording.net.request.SaveFaceRequest;
import com.velverex.jkrecording.net.response.FileResponse;
import com.velverex.jkrecording.net.response.FrontImageResponse;
import com.velverex.jkrecording.util.FileUtil;
import com.velverex.jkrecording.util.L;
import com.velverex.jkrecording.util.Prolog;
import com.velverex.jkrecording.util.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class LiveCheckActivity extends BaseActivity implements SaveLiveView {
    /**
     * One presenter serves all three requests (reference id, file upload, face save), and it
     * reports back through the SaveLiveView callbacks below.
     */
    private InfoPresenter presenter = new InfoPresenter();
    /**
     * Holds both the download subscription and the nested decode-and-save subscription, so a
     * single clear() stops the whole chain.
     */
    private CompositeDisposable disposable;
    /**
     * Server id of the reference image, used in the download URL; it stays null until frontSuccess
     * gets a successful response.
     */
    private String imageId;
    private DetectFaceHelper detectFaceHelper;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_live_check;
    }

    @Override
    protected void initViews() {
        // Registers in App's activity list; App.remove in onDestroy undoes this.
        App.addActivity(this);
        title("活体检测");
        disposable = new CompositeDisposable();
        presenter.setSaveLiveView(this);
        detectFaceHelper = new DetectFaceHelper();
        detectFaceHelper.init(this, 60, 2);
        // Fetched early so the id is usually ready before the user taps next; frontError ignores
        // failures, so imageId can still be null here.
        presenter.getFrontImageId();
    }

    public void next(View view) {
        // Retries the fetch after an earlier failure; the request is asynchronous, so the
        // permission request below does not wait for it.
        if (imageId == null) {
            presenter.getFrontImageId();
        }
        // Detection starts only from onGranted, after all four permissions are granted; a denial
        // only shows a toast.
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.CAMERA", "android.permission.RECORD_AUDIO")
                        .setDeniedMessage(getString(R.string.denied_message_storage))
                        .setDeniedCloseBtn(getString(R.string.close_btn))
                        .setDeniedSettingBtn(getString(R.string.DeniedSettingBtn))
                        .setRationalMessage(getString(R.string.denied_message_storage))
                        .setRationalBtn(getString(R.string.RationalBtn))
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        SolreVanDetection.builder().start(LiveCheckActivity.this, "",
                                response -> {
                                    L.e(new Gson().toJson(response));
                                    // Only a response code of exactly "1000" counts as success;
                                    // imgPath is the file of the captured face, later compared and
                                    // uploaded.
                                    if ("1000".equals(response.code)) {
                                        downloadOcrImage(response.getData().imgPath);
                                    } else {
                                        toast("检测失败，请重试");
                                    }
                                });
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        toast("权限拒绝");
                    }
                });
    }


    /**
     * avatarPath is the captured face file; the reference image is downloaded by imageId, written
     * to external storage and compared against it.
     */
    private void downloadOcrImage(String avatarPath) {
        // Cancelling the dialog stops the presenter and clears both nested subscriptions,
        // abandoning the download or comparison in progress.
        dialog = Prolog.show(this, "", dialog -> {
            presenter.unSubscribe();
            disposable.clear();
        });
        disposable.add(ServiceGenerator.createService(ApiService.class).downloadImg(Constant.base_url + "/api/app/file/download?id=" + imageId)
                .compose(RxUtils.io_main())
                .subscribe(body -> disposable.add(Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        // Reads the whole body into memory; decodeByteArray returns null when the
                        // bytes are not a decodable image.
                        byte[] bytes = body.bytes();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msxf/asset";
                        // A millisecond timestamp names the file, so each download writes a new
                        // file; the path built next must match the name FileUtil.saveImg writes.
                        String fileName = System.currentTimeMillis() + "";
                        FileUtil.saveImg(bitmap, filePath, fileName, true);
                        String imgSavePath = filePath + File.separator + fileName + ".jpg";
                        L.e("图片存储路径：" + imgSavePath);
                        if (bitmap != null) {
                            // The bitmap is not needed after saving, so its pixel memory is freed
                            // right away.
                            bitmap.recycle();
                        }
                        emitter.onNext(imgSavePath);
                        emitter.onComplete();
                    }
                }).compose(RxUtils.io_main())
                        .subscribe(imagePath -> {
                            try {
                                // compare throws when either image yields no face; the catch below
                                // turns that into the failure toast.
                                double compare = compare(avatarPath, imagePath);
                                // The threshold is strict: a similarity of 0.55 fails and 0.56
                                // passes.
                                if (compare > 0.55) {
                                    SharedPreferences.Editor edit = App.getSp().edit();
                                    // The captured path is stored before the upload starts, so it
                                    // stays stored even if the upload or save later fails.
                                    edit.putString("sp_avatar_path", avatarPath);
                                    edit.apply();
                                    dialog.dismiss();
                                    // The new dialog's cancel only stops the presenter, because
                                    // the download subscriptions have already finished.
                                    dialog = Prolog.show(LiveCheckActivity.this, "", dialog -> presenter.unSubscribe());
                                    presenter.uploadFile(avatarPath);
                                } else {
                                    dialog.dismiss();
                                    toast("人脸检测相似度为" + compare + "，请重试");
                                }
                            } catch (Exception e) {
                                dialog.dismiss();
                                e.printStackTrace();
                                presenter.unSubscribe();
                                toast("检测失败，请重试");
                            }
                        }, throwable -> {
                            dialog.dismiss();
                            toast("检测失败，请重试");
                        })
                ), throwable -> {
                    dialog.dismiss();
                    toast("检测失败，请重试");
                }));
    }

    /**
     * Uses only the first face found in each image and compares the float[] feature vectors in
     * each Pair's first slot; an empty face list makes get(0) throw.
     */
    private double compare(String avatarPath, String imagePath) throws Exception{
        Bitmap bitmap1 = BitmapFactory.decodeFile(avatarPath);
        Bitmap bitmap2 = BitmapFactory.decodeFile(imagePath);
        ArrayList faceList1 = detectFaceHelper.getAllFaceFeaturesAndPos(bitmap1, 4);
        ArrayList faceList2 = detectFaceHelper.getAllFaceFeaturesAndPos(bitmap2, 4);
        Pair faceOne1 = (Pair) faceList1.get(0);
        Pair faceOne2 = (Pair) faceList2.get(0);
        double similarity = detectFaceHelper.getSimilarity((float[]) faceOne1.getFirst(), (float[]) faceOne2.getFirst());
        L.e("人脸识别相识度：" + similarity);
        return similarity;
    }

    @Override
    public void saveSuccess(BaseResponse response) {
        dialog.dismiss();
        if (response.isSuccess()) {
            Intent intent = new Intent(this, VerifySuccessActivity.class);
            intent.putExtra("risk", getIntent().getBooleanExtra("risk", false));
            startActivity(intent);
            finish();
        } else {
            toast("认证失败，请重试");
        }
    }

    @Override
    public void saveError(Throwable e) {
        dialog.dismiss();
        toast("认证失败，请重试");
    }

    @Override
    public void uploadSuccess(FileResponse response) {
        // The server's image URL and server id go into the save request; the dialog stays open
        // until saveSuccess or saveError.
        if (response.isSuccess()) {
            SaveFaceRequest request = new SaveFaceRequest();
            request.setFaceRecognitionImage(response.getResult().getImageUrl());
            request.setFaceRecognitionImageServerId(response.getResult().getImageServerId());
            presenter.saveFace(request);
        } else {
            dialog.dismiss();
            toast("认证失败，请重试");
        }
    }

    @Override
    public void uploadError(Throwable e) {
        dialog.dismiss();
        toast("认证失败，请重试");
    }

    @Override
    public void frontSuccess(FrontImageResponse response) {
        // A failed response leaves imageId unchanged, so next retries the fetch.
        if (response.isSuccess()) {
            imageId = response.getResult();
        }
    }

    @Override
    public void frontError(Throwable e) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending presenter and Rx work so no callback touches the destroyed activity.
        presenter.unSubscribe();
        disposable.clear();
        App.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics page tracking, paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
