/*
 * Shows the details of one fund product. The product id from the launching intent goes to the
 * presenter, and its success callback fills the text views, starts loading the product image and
 * refills the document list. The image and each tapped document are cached in one external-storage
 * directory, named by their server id, and are downloaded only when that file is missing. Each
 * download is a nested RxJava chain: the network response arrives through RxUtils.io_main(), then
 * a second Observable writes the bytes to disk and passes back the path to display or to open in
 * PDFActivity.
 */
package com.velverex.jkrecording.ui.activity.v3;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velverex.jkrecording.App;
import com.velverex.jkrecording.Constant;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;
import com.velverex.jkrecording.mvp.presenter.InfoPresenter;
import com.velverex.jkrecording.mvp.view.FundDetailView;
import com.velverex.jkrecording.net.ApiService;
import com.velverex.jkrecording.net.ServiceGenerator;
import com.velverex.jkrecording.net.response.FundDetailResponse;
import com.velverex.jkrecording.ui.adapter.DocumentAdapter;
import com.velverex.jkrecording.ui.adapter.listener.OnItemClickListener;
import com.velverex.jkrecording.util.BitmapUtil;
import com.velverex.jkrecording.util.DensityUtil;
import com.velverex.jkrecording.util.FileUtil;
import com.velverex.jkrecording.util.L;
import com.velverex.jkrecording.util.NumberUtil;
import com.velverex.jkrecording.util.Prolog;
import com.velverex.jkrecording.util.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the presenter's detail callbacks as a FundDetailView, and also drives the image and
 * document downloads itself.
 */
public class ProductDetailActivity extends BaseActivity implements FundDetailView {
    @BindView(R.id.recycler)
    RecyclerView recyclerView;

    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;

    @BindView(R.id.tv_fundName)
    TextView tv_fundName;
    @BindView(R.id.tv_startMoney)
    TextView tv_startMoney;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_risk)
    TextView tv_risk;
    @BindView(R.id.tv_increase)
    TextView tv_increase;
    @BindView(R.id.iv_productDetail)
    ImageView iv_productDetail;

    /**
     * Read from the "key.id" extra and reused on every pull-to-refresh.
     */
    String fundsProductId;
    /**
     * Set only by a successful, non-null response, so setContent() and download() must run after
     * getDetailSuccess assigns it.
     */
    FundDetailResponse.ResultBean fundDetail;

    /**
     * The adapter is given this same list, so it is cleared and refilled in place, followed by
     * notifyDataSetChanged(); assigning a new list would leave the adapter showing the old one.
     */
    private List<FundDetailResponse.ResultBean.DocumentsBean> list = new ArrayList<>();
    private DocumentAdapter adapter;

    /**
     * The same directory as saveDir in download(), so product images and document PDFs are cached
     * side by side.
     */
    String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msxf/asset";
    /**
     * A document with server id "abc" is cached as SAVE_PATH/file_pdf_abc.pdf; the existence check
     * and downloadFile both build this exact name.
     */
    String FILE_NAME = "file_pdf_";//文件命名规则
    /**
     * Holds every download subscription. Cancelling the document dialog clears it, and onDestroy
     * disposes it.
     */
    CompositeDisposable disposable = new CompositeDisposable();
    ApiService apiService = ServiceGenerator.createService(ApiService.class);
    private InfoPresenter presenter = new InfoPresenter();

    @Override
    protected void initViews() {
        App.addActivity(this);
        title("产品详情");
        fundsProductId = getIntent().getStringExtra("key.id");
        // The view must be attached before the request starts, or the callbacks would have nowhere
        // to go.
        presenter.setFundDetailView(this);
        presenter.getFundDetailList(fundsProductId);

        // This dialog's cancel listener does nothing, so cancelling only hides it while the load
        // continues. It is closed later by setBitmap, a failed response or an error path.
        dialog = Prolog.show(activity, "", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        setRecycler();
    }


    private void setRecycler() {
        refreshLayout.setEnableLoadMore(false);//禁用加载更多功能
        // Pull-to-refresh repeats the same detail request; both presenter callbacks call
        // finishRefresh() to end the animation.
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            presenter.getFundDetailList(fundsProductId);
        });

        adapter = new DocumentAdapter(activity, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The server id is needed for both the cache file name and the download URL, so
                // entries without one are rejected.
                if (TextUtils.isEmpty(list.get(position).contractFileServerId)) {
                    toast("档案无效");
                    return;
                }
                // Storage permissions are requested on every tap, before reading or writing
                // SAVE_PATH.
                Acp.getInstance(activity).request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .setDeniedMessage(getString(R.string.denied_message_storage))
                                .setDeniedCloseBtn(getString(R.string.close_btn))
                                .setDeniedSettingBtn(getString(R.string.DeniedSettingBtn))
                                .setRationalMessage(getString(R.string.denied_message_storage))
                                .setRationalBtn(getString(R.string.RationalBtn)).build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                File file = new File(SAVE_PATH + File.separator + FILE_NAME + list.get(position).contractFileServerId + ".pdf");
                                // An existing file is opened as-is, without fetching it again.
                                if (file.exists()) {
                                    openFile(file.getAbsolutePath());
                                } else {
                                    // Replaces the dialog field. Cancelling it clears the whole
                                    // composite, which also drops an unfinished image download.
                                    // clear() keeps the composite usable for later taps, unlike
                                    // dispose().
                                    dialog = Prolog.show(ProductDetailActivity.this, "", new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            disposable.clear();
                                        }
                                    });
                                    downloadFile(list.get(position).contractFileServerId);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                toast("权限拒绝");

                            }
                        });
            }
        });
    }

    private void setContent() {
        tv_fundName.setText(fundDetail.fundsName);
        // Amounts go through NumberUtil.parse1. The term gets a month suffix, so an
        // investTimeLimit of 12 is shown as "12月". The increase amount is shown in units of ten
        // thousand yuan.
        tv_startMoney.setText("¥" + NumberUtil.parse1(fundDetail.minInvestAmount));
        tv_time.setText(fundDetail.investTimeLimit + "月");
        tv_risk.setText("产品风险：" + fundDetail.riskLevel + "级");
        tv_increase.setText("递增金额：" + NumberUtil.parse1(fundDetail.increaseAmount) + "万元");

    }


    /**
     * Loads the product image. After the permission is granted, it shows the cached jpg if
     * present. Otherwise it downloads the image, decodes it, saves it through FileUtil.saveImg and
     * shows it from the saved path. Both failure paths only print the error and close the dialog.
     */
    private void download() {

        Acp.getInstance(activity).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setDeniedMessage(getString(R.string.denied_message_storage))
                        .setDeniedCloseBtn(getString(R.string.close_btn))
                        .setDeniedSettingBtn(getString(R.string.DeniedSettingBtn))
                        .setRationalMessage(getString(R.string.denied_message_storage))
                        .setRationalBtn(getString(R.string.RationalBtn)).build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        //存储位置
                        String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msxf/asset";
                        //图片名字
                        String fundsProductImageServerId = fundDetail.fundsProductImageServerId;
                        // The cache check and setBitmap both use this path, so a saved image is
                        // found again only if it was written under exactly this name.
                        String filePath = saveDir + File.separator + fundsProductImageServerId + ".jpg";
                        if (new File(filePath).exists()) {
                            setBitmap(filePath);
                        } else {
                            disposable.add(apiService.downloadImg(Constant.base_url + "/api/app/file/download?id=" + fundDetail.fundsProductImageServerId)
                                    .compose(RxUtils.io_main())
                                    .subscribe(response -> {
                                                // A second Observable does the byte read, decode and
                                                // file write, and it is tracked in the same
                                                // composite so onDestroy can stop it.
                                                disposable.add(Observable.create(new ObservableOnSubscribe<String>() {
                                                    @Override
                                                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                                        try {
                                                            // Reads the whole response body into memory before
                                                            // decoding.
                                                            byte[] bytes = response.bytes();
                                                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                                            FileUtil.saveImg(bitmap, saveDir, fundsProductImageServerId, false);
                                                            L.e("图片存储路径：" + filePath);
                                                            // decodeByteArray returns null for bytes it cannot
                                                            // decode. The decoded bitmap is recycled after
                                                            // saving because only the file path is passed on.
                                                            if (bitmap != null) {
                                                                bitmap.recycle();
                                                            }
                                                            emitter.onNext(filePath);
                                                            emitter.onComplete();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            // After disposal, RxJava would send an undelivered
                                                            // error to its global handler, so onError is emitted
                                                            // only while the subscriber is still attached.
                                                            if (!emitter.isDisposed()) {
                                                                emitter.onError(e);
                                                            }
                                                        }
                                                    }
                                                }).compose(RxUtils.io_main()).subscribe(new Consumer<String>() {
                                                    @Override
                                                    public void accept(String s) throws Exception {
                                                        setBitmap(s);
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) throws Exception {
                                                        throwable.printStackTrace();
                                                        // Closed here only on failure; on success, setBitmap
                                                        // closes it.
                                                        if (dialog.isShowing()) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                }));

                                            }
                                            , error -> {
                                                error.printStackTrace();
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            }));
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        // Closes the loading dialog before showing the denial toast.
                        dismiss();
                        toast("权限拒绝");
                    }
                });


    }

    /**
     * Shows the image saved at filePath, scaled to fill the screen width minus 20dp. The dialog is
     * closed first, so it also closes when decoding fails. decodeFile returns null for a missing
     * or unreadable file, which leaves the view unchanged.
     */
    final void setBitmap(String filePath) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            return;
        }
        int widthTarget = getWidth() - DensityUtil.dip2px(this, 20);
        // Keeps the aspect ratio: an 800×1200 bitmap with widthTarget 1000 gets 1200*1000/800 =
        // 1500. Multiplying before dividing avoids integer truncation of the ratio.
        int heightTarget = bitmap.getHeight() * widthTarget / bitmap.getWidth();
        iv_productDetail.setImageBitmap(BitmapUtil.scaleBitmap(bitmap, widthTarget, heightTarget));

    }

    /**
     * Downloads document id to its cache path and opens it. Every outcome closes the dialog that
     * the item click showed.
     */
    private void downloadFile(String id) {
        disposable.add(apiService.downloadImg(Constant.base_url + "/api/app/file/download?id=" + id)
                .compose(RxUtils.io_main())
                .subscribe(body -> {
                    disposable.add(Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                            try {
                                String path = SAVE_PATH + File.separator + FILE_NAME + id + ".pdf";
                                FileUtil.writeFile(ProductDetailActivity.this, body.byteStream(), path);
                                emitter.onNext(path);
                                emitter.onComplete();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Removes a partly written file, so the next tap downloads it
                                // again instead of opening a truncated PDF.
                                new File(SAVE_PATH + File.separator + FILE_NAME + id + ".pdf").delete();
                                if (!emitter.isDisposed()) {
                                    emitter.onError(e);
                                }
                            }
                        }
                    }).compose(RxUtils.io_main()).subscribe(path -> {
                        dialog.dismiss();
                        openFile(SAVE_PATH + File.separator + FILE_NAME + id + ".pdf");
                    }, throwable -> {
                        dialog.dismiss();
                        throwable.printStackTrace();
                    }));
                }, error -> {
                    dialog.dismiss();
                    error.printStackTrace();
                }));
    }

    /**
     * The "pdf.url" extra holds a local file path here, not a web address.
     */
    private void openFile(String path) {
        Intent intent = new Intent(this, PDFActivity.class);
        intent.putExtra("pdf.url", path);
        intent.putExtra("title", "档案详情");
        startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        // Disposing stops pending downloads, so their callbacks do not touch the views of a
        // destroyed activity. Anything added afterwards is disposed at once.
        disposable.dispose();
        super.onDestroy();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_product_detail;
    }


    @Override
    public void getDetailSuccess(FundDetailResponse response) {
        refreshLayout.finishRefresh();
        // Cleared before the result check, so a failed response leaves the list empty.
        list.clear();
        if (response.isSuccess() && response.result != null) {
            fundDetail = response.result;
            setContent();
            // On success the dialog stays open until download() shows the image or fails.
            download();
            list.addAll(response.result.documents);
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Runs on both branches so the adapter sees the cleared or refilled list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getDetailError(Throwable e) {
        refreshLayout.finishRefresh();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
