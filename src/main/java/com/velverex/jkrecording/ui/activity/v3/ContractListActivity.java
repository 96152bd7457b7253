/*
 * Shows one list of contracts for an id, fetched through InfoPresenter, and opens a chosen
 * contract either as a web page or as a local PDF. Presenter results come back through the view
 * callbacks. The list callbacks lead to showContracts, which refills the list handed to the
 * adapter and switches LoadingLayout between content, empty and error. Taps on signed entries
 * first ask for storage permission, then reuse a cached PDF or run a two-stage download and write
 * that is tracked in disposable. Both flows show the shared dialog field before starting work, and
 * their result and error callbacks close it again.
 */
package com.velverex.jkrecording.ui.activity.v3;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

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
import com.velverex.jkrecording.mvp.view.DynamicUrlView;
import com.velverex.jkrecording.mvp.view.NoSignContractView;
import com.velverex.jkrecording.mvp.view.SignContractView;
import com.velverex.jkrecording.net.ApiService;
import com.velverex.jkrecording.net.ServiceGenerator;
import com.velverex.jkrecording.net.response.ChangeUrlResponse;
import com.velverex.jkrecording.net.response.NoSignContractResponse;
import com.velverex.jkrecording.net.response.SignContractResponse;
import com.velverex.jkrecording.ui.adapter.SignContractListAdapter;
import com.velverex.jkrecording.ui.adapter.listener.OnItemClickListener;
import com.velverex.jkrecording.util.FileUtil;
import com.velverex.jkrecording.util.Prolog;
import com.velverex.jkrecording.util.RxUtils;
import com.velverex.jkrecording.widget.LineDecoration1;
import com.velverex.jkrecording.widget.LoadingLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Lists the contracts for the id passed as "key.id": the signed ones, or with "key.unsigned" the
 * ones still to sign. Tapping an unsigned contract opens its signing page; a signed one with
 * status 1 opens its PDF, downloading it into SAVE_PATH first when no local copy exists.
 */
public class ContractListActivity extends BaseActivity implements SignContractView, NoSignContractView, DynamicUrlView {

    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.loading_layout)
    LoadingLayout loadingLayout;
    private SignContractListAdapter adapter;
    /**
     * Views are attached in initViews before the first request, because results reach this
     * activity only through these registered callbacks.
     */
    private InfoPresenter presenter = new InfoPresenter();
    /**
     * Handed to the adapter once in setRecycler; showContracts refills this same list in place and
     * then calls notifyDataSetChanged, instead of assigning a new list.
     */
    List<SignContractResponse.ResultBean.ContractBean> list = new ArrayList<>();
    String appointProductId;
    /**
     * False when the "key.unsigned" extra is absent, which selects the signed-contract request in
     * load.
     */
    boolean unsigned;
    /**
     * Holds both stages of a PDF download. clear() is used rather than dispose(), so the same
     * container keeps accepting new downloads after a cancelled dialog.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private ApiService apiService = ServiceGenerator.createService(ApiService.class);
    //保存路径
    String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msxf/asset";
    String FILE_NAME = "file_pdf_";

    @Override
    protected void initViews() {
        App.addActivity(this);
        title("合同列表");
        appointProductId = getIntent().getStringExtra("key.id");
        unsigned = getIntent().getBooleanExtra("key.unsigned", false);
        presenter.setSignContractView(this);
        presenter.setNoSignContractView(this);
        presenter.setUrlView(this);
        // load() runs before setRecycler(), so the adapter, the refresh layout and the loading
        // layout's listener must exist by the time a result reaches showContracts or
        // signContractError.
        load();
        setRecycler();
    }

    /**
     * Picks the request from unsigned. Both kinds end in showContracts on success or in
     * signContractError on failure.
     */
    private void load() {
        if (unsigned) {
            presenter.getNoSignContractList(appointProductId);
        } else {
            presenter.getSignContractList(appointProductId);
        }
    }

    private void setRecycler() {
        // Retry reloads and switches to the loading state, which is replaced again when
        // showContracts or signContractError runs.
        loadingLayout.setRetryListener(v -> {
            load();
            loadingLayout.showLoading();
        });
        refreshLayout.setEnableLoadMore(false);
        // Pull to refresh only reissues load; the spinner is stopped by finishRefresh in the
        // success or error callback, not here.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            load();

        });
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> presenter.moreInformation());
        adapter = new SignContractListAdapter(activity, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new LineDecoration1(2));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Any signStatus other than 1 requests a page address for the contract's applyNo.
                // Cancelling the progress dialog unsubscribes the presenter, and urlSuccess or
                // urlError closes it.
                if (list.get(position).signStatus != 1) {
                    dialog = Prolog.show(activity, "", dialog -> presenter.unSubscribe());
                    presenter.getUrl(list.get(position).applyNo);
                    return;
                }
                //打开合同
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
                                // Signed contracts whose status is not 1 are ignored: nothing is
                                // opened and no message is shown.
                                if (list.get(position).status == 1) {
                                    File file = new File(SAVE_PATH + File.separator + FILE_NAME + list.get(position).contractFileServerId + ".pdf");
                                    // An existing file is opened directly without contacting the
                                    // server; the delete in downloadFile's error branch keeps a
                                    // failed write from leaving a file here.
                                    if (file.exists()) {
                                        openFile(file.getAbsolutePath());
                                    } else {
                                        // Cancelling this dialog clears disposable, which disposes
                                        // whichever download stage is subscribed so that its
                                        // callbacks no longer run.
                                        dialog = Prolog.show(ContractListActivity.this, "", new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                disposable.clear();
                                            }
                                        });
                                        downloadFile(list.get(position).contractFileServerId);
                                    }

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

    /**
     * Fetches the file for fileId from Constant.base_url plus "/api/app/file/download?id=", then
     * writes the response body to the cache path in a second Observable. Each stage is added to
     * disposable so that one clear() reaches both. Each stage's error consumer closes the dialog
     * and only prints the stack trace, without telling the user.
     */
    private void downloadFile(final String fileId) {
        disposable.add(apiService.downloadImg(Constant.base_url + "/api/app/file/download?id=" + fileId)
                .compose(RxUtils.io_main())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(final ResponseBody body) throws Exception {
                        disposable.add(Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                try {
                                    String filePath = SAVE_PATH + File.separator + FILE_NAME + fileId + ".pdf";
                                    FileUtil.writeFile(ContractListActivity.this, body.byteStream(), filePath);
                                    emitter.onNext(filePath);
                                    emitter.onComplete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A partly written file is removed; otherwise the exists()
                                    // check in onGranted would later open it as if it were
                                    // complete.
                                    new File(SAVE_PATH + File.separator + FILE_NAME + fileId + ".pdf").delete();
                                    // Skips onError once disposed; in RxJava 2 an error emitted
                                    // after disposal goes to the global RxJavaPlugins handler
                                    // instead of the consumer.
                                    if (!emitter.isDisposed()) {
                                        emitter.onError(e);
                                    }
                                }
                            }
                        })
                                .compose(RxUtils.io_main())
                                .subscribe(new Consumer<String>() {
                                    @Override
                                    public void accept(String pdfPath) throws Exception {
                                        dialog.dismiss();
                                        // The path is rebuilt from fileId instead of taken from
                                        // pdfPath; both strings are the same.
                                        openFile(SAVE_PATH + File.separator + FILE_NAME + fileId + ".pdf");
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        dialog.dismiss();
                                        throwable.printStackTrace();
                                    }
                                }));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dialog.dismiss();
                        throwable.printStackTrace();
                    }
                }));

    }

    /**
     * Passes a local file path, not a web address, under "pdf.url"; PDFActivity reads that key and
     * "title" in initViews.
     */
    private void openFile(String path) {
        Intent intent = new Intent(this, PDFActivity.class);
        intent.putExtra("pdf.url", path);
        intent.putExtra("title", "合同详情");
        startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_contract_list;
    }


    @Override
    public void signContractSuccess(SignContractResponse response) {
        // A response that does not succeed is shown as an empty list, not as an error.
        showContracts(response.isSuccess() ? response.result.contract : null);
    }

    @Override
    public void noSignContractSuccess(NoSignContractResponse response) {
        // The unsigned response carries the same ContractBean element type, so both list results
        // share showContracts.
        showContracts(response.isSuccess() ? response.result.contract : null);
    }

    /**
     * Stops the refresh spinner, replaces the list contents and picks the LoadingLayout state from
     * the new size. A null input, such as from a failed response, leaves the size at 0 and shows
     * the empty message.
     */
    private void showContracts(List<SignContractResponse.ResultBean.ContractBean> contracts) {
        refreshLayout.finishRefresh();
        list.clear();
        if (contracts != null) {
            list.addAll(contracts);
        }
        adapter.notifyDataSetChanged();

        if (list.size() == 0) {
            loadingLayout.showEmpty("暂无合同");
        } else {
            loadingLayout.showContent();
        }
    }

    @Override
    public void signContractError(Throwable e) {
        refreshLayout.finishRefresh();
        // The previous list contents stay in the adapter; only the LoadingLayout switches to its
        // error state, from which the retry listener reloads.
        loadingLayout.showError();
    }

    @Override
    public void noSignContractError(Throwable e) {
        signContractError(e);
    }

    @Override
    public void urlSuccess(ChangeUrlResponse response) {
        // Closes the progress dialog from the item tap first. On success the result string is
        // opened in WebActivity under "web.url"; otherwise the server message is shown as a toast.
        dismiss();
        if (response.isSuccess()) {
            Bundle bundle = new Bundle();
            bundle.putString("web.url", response.result);
            bundle.putString("title", "合同详情");
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            toast(response.getMessage());
        }
    }

    @Override
    public void urlError(Throwable e) {
        // A failed URL request only closes the dialog, and the user gets no message.
        dismiss();
    }

    @Override
    protected void onDestroy() {
        // Clearing before super disposes any download still running, so its callbacks do not touch
        // the dialog or start PDFActivity after the activity is gone.
        disposable.clear();
        super.onDestroy();
    }
}
