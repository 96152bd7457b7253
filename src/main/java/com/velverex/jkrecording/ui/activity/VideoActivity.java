/*
 * Runs the video verification step for one product. It loads the user's parameters, downloads the
 * face-comparison image to local storage, and hands it with the user's identity data to the queue
 * screen, then to the recording screen, and finally reports the work order done. Control moves
 * from next to the permission request, then saveFile, then start (request 20), then
 * onActivityResult, which opens the recorder (request 200) and afterwards switches the screen to
 * its finished state. A second tap then calls done. The product comes from the launching Intent as
 * JSON, the parameters arrive through presenter callbacks, and both must be present before start
 * runs.
 */
package com.velverex.jkrecording.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.ChatConfig;
import com.pelnerex.ai.doublerecordapi.model.GlobalModel;
import com.pelnerex.ai.doublerecordapi.ui.activity.QueueActivity;
import com.pelnerex.santilib.ui.activity.RecordVideoActivity;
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
import com.velverex.jkrecording.mvp.view.SaveWorkView;
import com.velverex.jkrecording.net.ApiService;
import com.velverex.jkrecording.net.ServiceGenerator;
import com.velverex.jkrecording.net.request.SaveWorkRequest;
import com.velverex.jkrecording.net.response.ParamResponse;
import com.velverex.jkrecording.net.response.ProductResponse;
import com.velverex.jkrecording.util.FileUtil;
import com.velverex.jkrecording.util.L;
import com.velverex.jkrecording.util.Prolog;
import com.velverex.jkrecording.util.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Receives the presenter's results through the SaveWorkView callbacks: paramSuccess and paramError
 * for the user parameters, saveSuccess and saveError for the work-order report.
 */
public class VideoActivity extends BaseActivity implements SaveWorkView {
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.tv_status)
    TextView tv_status;

    /**
     * The one presenter for this screen. initViews registers the activity as its view before any
     * request, and onDestroy unsubscribes it.
     */
    private InfoPresenter presenter = new InfoPresenter();
    /**
     * Parsed from the "product" Intent extra. Its id goes into the bind and save requests, and its
     * name goes to the queue screen.
     */
    private ProductResponse.ResultBean.DataBean product;
    /**
     * Stays null until a successful paramSuccess. saveFile refetches instead of going on while it
     * is null, and start reads it without a check.
     */
    private ParamResponse.ResultBean parameter;
    /**
     * Set only by authorFinish, after the recorder returns. It switches next from starting
     * verification to reporting completion.
     */
    private boolean hasRecord;
    /**
     * Holds the download and image-save subscriptions so onDestroy can cancel any that are still
     * running.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Directory for error logs under the app's folder in external storage. Each logged error
     * becomes its own file here.
     */
    private String logFilePath = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + App.getContext().getPackageName() + File.separator + "crashLog";

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_video;
    }

    @Override
    protected void initViews() {
        // Sets the chat library's base URL from resources before any of its screens can be started
        // from here.
        ChatConfig.setBaseUrl(getResources().getString(R.string.base_url));
        App.addActivity(this);
        title("视频认证");
        presenter.setSaveWorkView(this);
        // The product is passed as JSON text and decoded into its data bean.
        product = new Gson().fromJson(getIntent().getStringExtra("product"), ProductResponse.ResultBean.DataBean.class);
        // Requested here so the parameters can be ready before the first tap. The result arrives
        // in paramSuccess.
        presenter.getParameters();
    }

    public void next(View view) {
        // Once a recording has returned, the button reports the work order done; saveSuccess then
        // closes the screen.
        if (hasRecord) {
            done();
        } else {
            // Before a recording, the tap asks for storage, camera, audio, phone-state and network
            // permissions in one request. saveFile starts only from onGranted, and a denial just
            // shows a toast.
            Acp.getInstance(this).request(new AcpOptions.Builder()
                            .setPermissions(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                                    Manifest.permission.RESTART_PACKAGES,
                                    Manifest.permission.ACCESS_NETWORK_STATE,
                                    Manifest.permission.CHANGE_WIFI_STATE,
                                    Manifest.permission.ACCESS_WIFI_STATE)
                            .setDeniedMessage(getString(R.string.denied_message_storage))
                            .setDeniedCloseBtn(getString(R.string.close_btn))
                            .setDeniedSettingBtn(getString(R.string.DeniedSettingBtn))
                            .setRationalMessage(getString(R.string.denied_message_storage))
                            .setRationalBtn(getString(R.string.RationalBtn))
                            .build(),
                    new AcpListener() {
                        @Override
                        public void onGranted() {
                            saveFile();
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            toast("权限拒绝");
                        }
                    });
        }
    }

    /**
     * Reports the work order finished with an empty video name and server id, so only the product
     * id identifies it. The loading dialog stays until saveSuccess or saveError dismisses it, and
     * cancelling it unsubscribes the presenter.
     */
    private void done() {
        SaveWorkRequest request = new SaveWorkRequest();
        request.setAppointProductId(product.getId());
        request.setVideoName("");
        request.setVideoServerId("");
        presenter.saveDone(request);
        dialog = Prolog.show(this, "", dialog -> presenter.unSubscribe());
    }

    /**
     * Switches the texts to the finished state. hasRecord makes the next tap report the work order done.
     */
    private void authorFinish() {
        hasRecord = true;
        tv1.setText("认证结束");
        tv_status.setText("本次操作结束，感谢您的配合");
        tv2.setText("");
        button.setText("完成");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 is the recorder. Any return from it, whatever the result code, ends the flow
        // through authorFinish.
        if (requestCode == 200) {
            authorFinish();
        } else if (resultCode == RESULT_OK && requestCode == 20) {
            Intent intent = new Intent(VideoActivity.this, RecordVideoActivity.class);
            intent.putExtra("appId", data.getStringExtra("appId"));
            intent.putExtra("serialNumber", data.getStringExtra("serialNumber"));
            intent.putExtra("roomId", data.getStringExtra("roomId"));
            intent.putExtra("facePath", data.getStringExtra("facePath"));
            intent.putExtra("idcardNumber", data.getStringExtra("idcardNumber"));
            intent.putExtra("idcardValidity", data.getStringExtra("idcardValidity"));
            intent.putExtra("merchantCode", data.getStringExtra("merchantCode"));
            intent.putExtra("secretKey", data.getStringExtra("secretKey"));
            intent.putExtra("serverURI", data.getStringExtra("serverURI"));
            intent.putExtra("title", data.getStringExtra("title"));
            startActivityForResult(intent, 200);
            // Links the product id to the session's serial number through the presenter. It is
            // sent as the recorder starts, not after the recording.
            presenter.bind(product.getId(), data.getStringExtra("serialNumber"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.remove(this);
        presenter.unSubscribe();
        // Cancels any pending download or image save so their callbacks don't run against this
        // destroyed screen.
        disposable.dispose();
    }

    @Override
    public void saveSuccess(BaseResponse response) {
        // Dismisses the dialog shown by done. On success the screen closes; otherwise it stays
        // open so the user can tap again.
        dialog.dismiss();
        if (response.isSuccess()) {
            finish();
        } else {
            toast("保存视频失败，请重试");
        }
    }

    @Override
    public void saveError(Throwable e) {
        dialog.dismiss();
        toast("保存视频失败，请重试");
    }

    @Override
    public void paramSuccess(ParamResponse response) {
        // A failed response leaves parameter as it was, so the next tap makes saveFile request it
        // again.
        if (response.isSuccess()) {
            parameter = response.getResult();
        }
    }

    /**
     * Errors are ignored here. parameter stays null and the next tap retries through saveFile.
     */
    @Override
    public void paramError(Throwable e) {
    }

    private void saveFile() {
        // Without parameters there is nothing to fill the queue model with. The tap only triggers
        // another fetch, and the user must tap again once it arrives.
        if (parameter == null) {
            presenter.getParameters();
            return;
        }
        // This dialog has an empty cancel handler, so cancelling it does not stop the download.
        dialog = Prolog.show(this, "", dialog -> {
        });
        // Downloads the face-comparison image by the id in the parameters, composed with
        // RxUtils.io_main like the save step below.
        disposable.add(ServiceGenerator.createService(ApiService.class)
                .downloadImg(Constant.base_url+"/api/app/file/download?id=" + parameter.getFaceCompareImgId())
                .compose(RxUtils.io_main())
                .subscribe(body -> {
                    // The dialog is dismissed as soon as the download answers, before the image is
                    // decoded and saved.
                    dialog.dismiss();
                    disposable.add(Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> e) throws Exception {
                            // Runs inside a second observable, so reading the body and writing the
                            // file go through RxUtils.io_main rather than running in the download
                            // callback.
                            byte[] bytes = body.bytes();
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msxf/asset";
                            // The current time in milliseconds is the file name, so each attempt
                            // writes a new file instead of overwriting the last one.
                            String fileName = System.currentTimeMillis() + "";
                            FileUtil.saveImg(bitmap, path, fileName, true);
                            // The emitted path is built as directory/name.jpg. It must match what
                            // FileUtil.saveImg writes, because it is handed to the queue screen as
                            // the face image.
                            String filePath = path + File.separator + fileName + ".jpg";
                            L.e("图片存储路径：" + filePath);
                            // decodeByteArray returns null when the bytes are not a decodable
                            // image, hence the check before recycling.
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            e.onNext(filePath);
                            e.onComplete();
                        }
                    }).compose(RxUtils.io_main())
                            .subscribe(path -> {
                                // The saved image's path becomes the face path in the queue model.
                                start(path);
                            }, e -> {
                                toast("验证失败，请重试");
                                // Both failure paths show the same toast and log the full stack
                                // trace to a file.
                                saveThrowableMessage(getStackTraceInfo(e));
                            }));
                }, e -> {
                    dialog.dismiss();
                    toast("验证失败，请重试");
                    saveThrowableMessage(getStackTraceInfo(e));
                }));
    }

    private void start(String path) {
        GlobalModel globalModel = new GlobalModel();
        globalModel.setTitle("视频认证");
        globalModel.setAppId(getResources().getString(R.string.app_id));
        globalModel.setSecretKey(getResources().getString(R.string.secret_key));
        globalModel.setServerURI(getResources().getString(R.string.server_uri));
        globalModel.setUserName(parameter.getUserName());
        globalModel.setUserPhone(parameter.getUserPhone());
        // Turns the validity text into the queue's form: 至 becomes a hyphen and every dot is
        // removed, so "a.b至c.d" becomes "ab-cd".
        globalModel.setCardValidity(parameter.getValidity().replace("至", "-").replace(".", ""));
        globalModel.setAddress(parameter.getAddress());
        // Gender 0 maps to "1", and every other value maps to "2".
        globalModel.setSex(parameter.getGender() == 0 ? "1" : "2");
        globalModel.setCardType(parameter.getCardType() + "");
        globalModel.setCardNo(parameter.getCardNo());
        globalModel.setProductCode(parameter.getProductCode());
        globalModel.setProductName(product.getProductName());
        globalModel.setFacePath(path);
        globalModel.setMerchantCode("YOUR_MERCHANT_CODE");
        globalModel.setMerchantKey(getResources().getString(R.string.merchant_key));
        Intent intent = new Intent(VideoActivity.this, QueueActivity.class);
        intent.putExtra("globalModel", globalModel);
        // Request code 20 is handled in onActivityResult, which opens the recorder with the
        // session data returned here.
        startActivityForResult(intent, 20);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Returns the printed stack trace as text, or an empty string if printing throws. The
     * PrintWriter is closed in finally on either path.
     */
    private String getStackTraceInfo(Throwable e) {
        String msg = "";
        PrintWriter pw = null;
        StringWriter traceInfo = new StringWriter();
        try {
            pw = new PrintWriter(traceInfo);
            e.printStackTrace(pw);
            msg = traceInfo.toString();
        } catch (Exception ex) {
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        return msg;
    }

    private void saveThrowableMessage(String errorMessage) {
        // Empty traces are not logged, and this includes the empty string from getStackTraceInfo.
        if (TextUtils.isEmpty(errorMessage)) {
            return;
        }
        File fileDir = new File(logFilePath);
        if (!fileDir.exists()) {
            // If the directory can't be created, the message is dropped without any notice.
            if (fileDir.mkdirs()) {
                writeStringToFile(errorMessage, fileDir);
            }
        } else {
            writeStringToFile(errorMessage, fileDir);
        }
    }

    private void writeStringToFile(String errorMessage, File fileDir) {
        // Writing happens on a new thread, so the error callbacks that call this don't wait on
        // disk I/O.
        new Thread(() -> {
            FileOutputStream fos = null;
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(errorMessage.getBytes());//将字符串写入到内存中
                // Names the file by the current time down to milliseconds, giving one file per
                // logged error.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
                String strDate = format.format(new Date());
                fos = new FileOutputStream(new File(fileDir, strDate + ".txt"));//文件名（当前时间）
                // 新建一个1024大小的字节数组
                byte[] buffer = new byte[1024];
                int hasRead = 0;
                // Copies the message in 1024-byte chunks until read returns -1. For example, a
                // 2500-byte trace is written as 1024, 1024 and 452 bytes.
                while ((hasRead = bais.read(buffer)) != -1) {
                    fos.write(buffer, 0, hasRead);
                }
                fos.flush();
                L.e("程序出异常了.写入本地文件成功：" + fileDir.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // fos stays null when opening the file failed, so only a stream that was opened
                // gets closed.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
