/*
 * Lets the user pick one of three investor categories and attach up to nine images, taken with the
 * camera or chosen from the gallery, then saves both to the server. Storage and camera permissions
 * are asked for on start; once they are granted, presenter.getAsset loads any saved category and
 * image ids, and getSuccess restores them, downloading images that have no local copy. Images are
 * held in list, which ends with a null entry for the grid's add cell. On submit, each image
 * without a server id is uploaded, and the counters uploadsStarted and uploadsFinished hold back
 * submit so that presenter.putAsset runs only once every upload has finished. putSuccess and
 * putError then report the result.
 */
package com.velverex.jkrecording.ui.activity.v2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.velverex.jkrecording.App;
import com.velverex.jkrecording.Constant;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;
import com.velverex.jkrecording.base.BaseResponse;
import com.velverex.jkrecording.mvp.presenter.InfoPresenter;
import com.velverex.jkrecording.mvp.view.AssetView;
import com.velverex.jkrecording.net.ApiService;
import com.velverex.jkrecording.net.ServiceGenerator;
import com.velverex.jkrecording.net.request.AssetRequest;
import com.velverex.jkrecording.net.response.AssetResponse;
import com.velverex.jkrecording.net.response.ImageItem;
import com.velverex.jkrecording.ui.adapter.ImageAdapter;
import com.velverex.jkrecording.util.FileUtil;
import com.velverex.jkrecording.util.L;
import com.velverex.jkrecording.util.MyError;
import com.velverex.jkrecording.util.Prolog;
import com.velverex.jkrecording.util.RxUtils;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISListConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AssetActivity extends BaseActivity implements AssetView {

    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.nest_view)
    NestedScrollView nestedScrollView;
    @BindView(R.id.layout1)
    View layout1;
    @BindView(R.id.layout2)
    View layout2;
    @BindView(R.id.layout3)
    View layout3;
    @BindView(R.id.rg)
    RadioGroup radioGroup;
    @BindView(R.id.rb1)
    RadioButton rb1;
    @BindView(R.id.rb2)
    RadioButton rb2;
    @BindView(R.id.rb3)
    RadioButton rb3;

    private ImageAdapter adapter;

    /**
     * Holds every upload and download subscription so that onDestroy can cancel them together.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    private ApiService apiService = ServiceGenerator.createService(ApiService.class);

    private DialogPlus dialogPlus;

    /**
     * Path of the photo the camera is asked to write. It is kept in a field because
     * onActivityResult only gets the request code back and must read the path from here.
     */
    private String filePath;

    private String selectFilePath;

    /**
     * Request codes that onActivityResult uses to tell a gallery result from a camera result.
     */
    private static final int REQUEST_SELECT_PICTURE = 0x01;
    private static final int REQUEST_CAMERA = 0x11;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_asset;
    }

    @Override
    protected void initViews() {
        // presenter is a field initializer, so it already exists here even though it is declared
        // further down.
        title("合格投资者认证");
        presenter.setAssetView(this);
        setRecycler();

        // Existing data is loaded only after permissions are granted. If the user denies them, the
        // screen stays empty apart from the add cell.
        requestPer();
    }

    private void requestPer(){
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
                .setDeniedMessage(getString(R.string.denied_message_storage))
                .setDeniedCloseBtn(getString(R.string.close_btn))
                .setDeniedSettingBtn(getString(R.string.DeniedSettingBtn))
                .setRationalMessage(getString(R.string.denied_message_storage))
                .setRationalBtn(getString(R.string.RationalBtn)).build(), new AcpListener() {
            @Override
            public void onGranted() {
                // The result arrives in getSuccess or getError.
                presenter.getAsset();
            }

            @Override
            public void onDenied(List<String> permissions) {
                toast("权限拒绝");
            }
        });
    }

    /**
     * Image cells occupy indices 0 to size-2, and the last entry is the null add cell. Loops over
     * the images therefore stop at size-1, and new images are inserted at size-1.
     */
    private List<ImageItem> list = new ArrayList<>();

    /**
     * Sizes the first category panel, hooks up the radio buttons, and builds the three-column
     * image grid with its add and remove callbacks and the submit button.
     */
    private void setRecycler(){
        ViewGroup.LayoutParams layoutParams = layout1.getLayoutParams();
        layoutParams.width = getWidth();
        // Keeps the panel's 1500:814 aspect ratio. Multiplying before dividing keeps integer
        // precision; for example, a width of 1080 gives 1080*814/1500 = 586.
        layoutParams.height = getWidth() * 814 / 1500;

        recyclerView.setNestedScrollingEnabled(true);
        Arrays.asList(getResources().getStringArray(R.array.conditions));

        // Shows only the panel of the checked button, resizes it to its own aspect ratio (814,
        // 1398 or 760 parts per 1500 of width), and marks the checked label with the highlight
        // colour. This listener also runs when getSuccess calls radioGroup.check.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:
                        layout1.setVisibility(View.VISIBLE);
                        layout2.setVisibility(View.GONE);
                        layout3.setVisibility(View.GONE);

                        ViewGroup.LayoutParams layoutParams = layout1.getLayoutParams();
                        layoutParams.width = getWidth();
                        layoutParams.height = getWidth() * 814 / 1500;

                        rb1.setTextColor(Color.parseColor("#D9AD6D"));
                        rb2.setTextColor(Color.parseColor("#8C8C8C"));
                        rb3.setTextColor(Color.parseColor("#8C8C8C"));
                        break;
                    case R.id.rb2:
                        layout1.setVisibility(View.GONE);
                        layout2.setVisibility(View.VISIBLE);
                        layout3.setVisibility(View.GONE);

                        ViewGroup.LayoutParams layoutParams2 = layout2.getLayoutParams();
                        layoutParams2.width = getWidth();
                        layoutParams2.height = getWidth() * 1398 / 1500;

                        rb1.setTextColor(Color.parseColor("#8C8C8C"));
                        rb2.setTextColor(Color.parseColor("#D9AD6D"));
                        rb3.setTextColor(Color.parseColor("#8C8C8C"));
                        break;
                    case R.id.rb3:
                        layout1.setVisibility(View.GONE);
                        layout2.setVisibility(View.GONE);
                        layout3.setVisibility(View.VISIBLE);

                        ViewGroup.LayoutParams layoutParams3 = layout3.getLayoutParams();
                        layoutParams3.width = getWidth();
                        layoutParams3.height = getWidth() * 760 / 1500;
                        rb1.setTextColor(Color.parseColor("#8C8C8C"));
                        rb2.setTextColor(Color.parseColor("#8C8C8C"));
                        rb3.setTextColor(Color.parseColor("#D9AD6D"));
                        break;
                }
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // trailing null entry stands for the "add" cell of the grid
        list.add(null);
        adapter = new ImageAdapter(this, list);
        adapter.setOnImageClickListener(new ImageAdapter.OnImageClickListener() {
            @Override
            public void onClose(View view, int pos) {
                // Removing an item shifts every later item up by one. The range-changed notice
                // rebinds those cells so that the positions they pass to onClose match the list
                // again.
                list.remove(pos);
                adapter.notifyItemRemoved(pos);
                adapter.notifyItemRangeChanged(pos, list.size());
            }

            @Override
            public void onAdd(View view) {
                // Tapping the add cell asks for permissions again before opening the source
                // chooser, because they may have been revoked since start.
                requestP();
            }
        });

        recyclerView.setAdapter(adapter);

        findViewById(R.id.bt_submit).setOnClickListener(v-> checkImage());
    }

    private void requestP(){
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
                .setDeniedMessage(getString(R.string.denied_message_storage))
                .setDeniedCloseBtn(getString(R.string.close_btn))
                .setDeniedSettingBtn(getString(R.string.DeniedSettingBtn))
                .setRationalMessage(getString(R.string.denied_message_storage))
                .setRationalBtn(getString(R.string.RationalBtn)).build(), new AcpListener() {
            @Override
            public void onGranted() {
                chose();
            }

            @Override
            public void onDenied(List<String> permissions) {
                toast("权限拒绝");
            }
        });
    }

    /**
     * Shows a bottom sheet offering the gallery or the camera. The sheet is dismissed before
     * branching, so it is gone whichever option was tapped.
     */
    private void chose(){
        dialogPlus = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.layout_chose))
                .setOnClickListener((dialog, view) -> {
                    dialogPlus.dismiss();
                    switch (view.getId()) {
                        case R.id.tv_gallery:
                            useGallery();
                            break;
                        case R.id.tv_camera:
                            useCamera();
                            break;
                        default:
                            break;
                    }
                })
                .setExpanded(false)
                .setGravity(Gravity.BOTTOM)
                .create();
        dialogPlus.show();
    }

    private void useCamera(){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A millisecond timestamp name gives each capture its own file in the app's asset folder
        // on external storage.
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msxf/asset/" + System.currentTimeMillis() + ".jpg";
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        // The folder is created before the camera app needs to write into it.
        parentFile.mkdirs();
        Uri outputFileUri = FileUtil.getUri(AssetActivity.this, file);
        // Lets the camera app use the content URI built by FileUtil.getUri for writing the photo.
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    private void useGallery(){
        // Multi-select gallery with no crop and no in-picker camera, capped at nine picks, which
        // matches the nine-image limit in checkImage.
        ISListConfig config = new ISListConfig.Builder()
                .multiSelect(true)
                .rememberSelected(false)
                .btnBgColor(getResources().getColor(R.color.colorPrimary))
                .btnTextColor(Color.WHITE)
                .statusBarColor(getResources().getColor(R.color.colorPrimary))
                .title("选择图片")
                .titleColor(Color.WHITE)
                .titleBgColor(getResources().getColor(R.color.colorPrimary))
                .cropSize(1, 1, 200, 200)
                .needCrop(false)
                .needCamera(false)
                .maxNum(9)
                .build();
        ISNav.getInstance().toListActivity(this, config, REQUEST_SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so nothing is added.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_PICTURE) {
                // The picker returns the chosen paths as a string list under the "result" extra,
                // and each path is passed through add in turn.
                List<String> pathList = data.getStringArrayListExtra("result");
                for (String path : pathList)
                    add(path);
            } else if (requestCode == REQUEST_CAMERA) {
                add(filePath);
            }
        }
    }

    /**
     * Adds an image cell for path just before the add cell. Files that no longer exist are
     * skipped. Files over 3 MiB (3 * 1024 * 1024 = 3145728 bytes) are first compressed with Luban
     * into the asset folder.
     */
    private void add(String path) {
        File file = new File(path);
        if (!file.exists())
            return;

        long fileSize = FileUtil.getFileSize(file);
        L.e("路径：" + path + ",大小：" + fileSize);
        if (fileSize > 3 * 1024 * 1024) {
            String targetDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msxf/asset";
            File targetFolder = new File(targetDir);
            if (!targetFolder.exists()) {
                targetFolder.mkdirs();
            }
            Luban.with(this)
                    .load(file)
                    .ignoreBy(100)
                    .setTargetDir(targetDir)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            long fileSize = FileUtil.getFileSize(file);
                            L.e("压缩后路径：" + file.getAbsolutePath() + ",压缩后大小：" + fileSize);
                            // A result still over 3 MiB goes through add again and is compressed
                            // once more, so only files at or under the limit reach the list.
                            if (fileSize > 3 * 1024 * 1024) {
                                add(file.getAbsolutePath());
                            } else {
                                list.add(list.size() - 1, new ImageItem(file.getAbsolutePath()));
                                // After the insert at size-1, the new item sits at size-2. For
                                // example, [A, null] becomes [A, B, null] and item 1 is announced.
                                adapter.notifyItemInserted(list.size() - 2);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    }).launch();
        } else {
            list.add(list.size() - 1, new ImageItem(path));
            adapter.notifyItemInserted(list.size() - 2);
        }
    }

    /**
     * Limits the upload to nine images, shows a progress dialog whose cancel unsubscribes the
     * presenter, then uploads each image that has no server id. Images restored from the server
     * already carry one and are not sent again.
     */
    private void checkImage() {
        // More than 10 entries means more than nine images once the trailing add cell is counted.
        if (list.size() > 10) {
            toast("最多上传9张图片数据");
            return;
        }
        dialog = Prolog.show(this, "", dialog1 -> presenter.unSubscribe());
        // Every upload is counted before any of them starts, so an early response can never make
        // uploadsFinished catch up with a partial count. For example, with [A(id "x"), B, C,
        // null], uploadsStarted becomes 2.
        for (int i = 0; i < list.size() - 1; i++) {
            ImageItem bean = list.get(i);
            if (TextUtils.isEmpty(bean.getServerId()))
                uploadsStarted ++;
        }

        // With no pending uploads the two counters are equal and the save goes out at once.
        // Otherwise this call does nothing and the last upload to finish sends the save.
        submit();

        for (int i = 0; i < list.size() - 1; i ++){
            ImageItem bean = list.get(i);
            if (TextUtils.isEmpty(bean.getServerId())){
                File file = new File(bean.getPath());
                // Each file is sent as a multipart form part named "file" with type image/jpeg.
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

                disposable.add(apiService.uploadFile(body)
                        .compose(RxUtils.io_main())
                        .subscribe(fileResponse -> {
                            if (fileResponse.getResult() != null){
                                bean.setServerId(fileResponse.getResult().getImageServerId());
                                // Stores a server id to local path mapping, so that getSuccess can
                                // later find the local file for this id.
                                SharedPreferences.Editor edit = App.getSp().edit();
                                edit.putString(bean.getServerId(), bean.getPath());
                                edit.apply();
                            }
                            // Success and failure both count as finished, so a failed upload never
                            // holds back the save. A failed image keeps an empty server id.
                            uploadsFinished ++;
                            submit();
                        }, new MyError<Throwable>(){
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                uploadsFinished ++;
                                submit();
                            }
                        })
                );
            }
        }
    }

    /**
     * uploadsStarted is the number of uploads started, uploadsFinished the number finished; both go back
     * to 0 after a failed save.
     */
    private int uploadsFinished;
    private int uploadsStarted;

    /**
     * Sends the save only when every counted upload has finished. It maps the checked button to
     * investType 1, 2 or 3, or 0 if none is checked, and sends the server ids of all image cells
     * in grid order.
     */
    private void submit() {
        if (uploadsStarted == uploadsFinished) {
            int type = 0;
            if (rb1.isChecked())
                type = 1;
            else if (rb2.isChecked())
                type = 2;
            else if (rb3.isChecked())
                type = 3;

            List<String> ids = new ArrayList<>();
            for (int i = 0; i < list.size() -1; i ++){
                ids.add(list.get(i).getServerId());
            }
            AssetRequest request = new AssetRequest();
            request.setInvestType(type);
            request.setImageServerIds(ids);

            presenter.putAsset(request);
        }
    }

    @Override
    public void getError(Throwable e) {

    }

    @Override
    public void getSuccess(AssetResponse response) {
        if (response.isSuccess() && response.getResult() != null){
            int type = response.getResult().getInvestType();
            if (type == 1) {
                // check fires the group listener, which shows and resizes the matching panel; the
                // label colours are set here as well.
                radioGroup.check(R.id.rb1);
                rb1.setTextColor(Color.parseColor("#D9AD6D"));
                rb2.setTextColor(Color.parseColor("#8C8C8C"));
                rb3.setTextColor(Color.parseColor("#8C8C8C"));
            }else if (type == 2){
                radioGroup.check(R.id.rb2);
                rb1.setTextColor(Color.parseColor("#8C8C8C"));
                rb2.setTextColor(Color.parseColor("#D9AD6D"));
                rb3.setTextColor(Color.parseColor("#8C8C8C"));
            }else if (type == 3){
                radioGroup.check(R.id.rb3);
                rb1.setTextColor(Color.parseColor("#8C8C8C"));
                rb2.setTextColor(Color.parseColor("#8C8C8C"));
                rb3.setTextColor(Color.parseColor("#D9AD6D"));
            }else {
                radioGroup.check(R.id.rb1);
                rb1.setTextColor(Color.parseColor("#D9AD6D"));
                rb2.setTextColor(Color.parseColor("#8C8C8C"));
                rb3.setTextColor(Color.parseColor("#8C8C8C"));
            }
            if (response.getResult().getImageServerIds() != null){
                for (String id : response.getResult().getImageServerIds()){
                    // The local path comes from the id to path mapping written after uploads and
                    // downloads. An unknown id gets an empty path.
                    String path = App.getSp().getString(id, "");
                    list.add(list.size() - 1, new ImageItem(id, path));
                }
            }
            for (int i = 0; i < list.size() - 1; i ++){
                // Cells with no local path, or whose file has been deleted, are fetched from the
                // server by id.
                if (TextUtils.isEmpty(list.get(i).getPath()) || !new File(list.get(i).getPath()).exists()){
                    download(list.get(i));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Downloads one image by server id, decodes it, and saves it under a millisecond timestamp
     * name in the asset folder. It then points the cell at the new file and records the id to path
     * mapping. If decoding or saving throws, the exception is only printed and the cell keeps its
     * old path.
     */
    private void download(ImageItem bean) {
        disposable.add(apiService.downloadImg(Constant.base_url + "/api/app/file/download?id=" + bean.getServerId())
                .compose(RxUtils.io_main())
                .subscribe(body -> disposable.add(Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> e) throws Exception {
                                try {
                                    byte[] bytes = body.bytes();
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msxf/asset";
                                    String fileName = System.currentTimeMillis() + "";
                                    FileUtil.saveImg(bitmap, saveDir, fileName, false);
                                    // The path is formed by adding .jpg to the name that was
                                    // passed to saveImg.
                                    String newPath = saveDir + File.separator + fileName + ".jpg";
                                    L.e("图片存储路径：" + newPath);
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                    e.onNext(newPath);
                                    e.onComplete();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).compose(RxUtils.io_main())
                                .subscribe(newPath -> {
                                    bean.setPath(newPath);
                                    adapter.notifyDataSetChanged();
                                    SharedPreferences.Editor edit = App.getSp().edit();
                                    edit.putString(bean.getServerId(), newPath);
                                    edit.apply();
                                }, Throwable::printStackTrace))
                        , Throwable::printStackTrace));
    }

    @Override
    public void putError(Throwable e) {
        dialog.dismiss();
        toast("保存失败，请重试");
        // Both counters go back to zero so that a retry through checkImage counts its uploads from
        // scratch.
        uploadsFinished = 0;
        uploadsStarted = 0;
    }

    @Override
    public void putSuccess(BaseResponse response) {
        // The progress dialog opened in checkImage is closed whatever the outcome. Only a
        // successful response closes the screen.
        dialog.dismiss();
        if (response.isSuccess()){
            toast("保存成功");
            finish();
        }else {
            toast(response.getMessage());
            uploadsFinished = 0;
            uploadsStarted = 0;
        }
    }

    private InfoPresenter presenter = new InfoPresenter();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unSubscribe();
        // Cancels any uploads and downloads still running so that their callbacks do not touch a
        // destroyed activity.
        disposable.clear();
    }
}
