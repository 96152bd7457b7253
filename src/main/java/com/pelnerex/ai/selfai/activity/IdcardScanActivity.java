/*
 * Captures one side of an ID card, either with the camera cropped to the on-screen viewfinder or
 * from a gallery pick, and uploads it for text recognition. onCreate reads the side flag and the
 * required save path; the surface callbacks then open and release the camera. A capture or pick
 * writes a JPEG to that path and switches from the camera panel to the preview panel. "Use photo"
 * posts the file through ApiManager.ocr and returns an IDCardScanEntity under IDCARD_RESULT with
 * RESULT_OK, whether the upload succeeded or failed.
 */
package com.pelnerex.ai.selfai.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.os.EnvironmentCompat;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.view.LoadingDialog;
import com.pelnerex.ai.selfai.R;
import com.pelnerex.ai.selfai.entity.IDCardScanEntity;
import com.pelnerex.ai.selfai.util.ImageUtils;
import com.pelnerex.ai.selfai.util.PhotoBitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证扫描识别
 */
public class IdcardScanActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback {
    public static final String TAG = "IdcardScanActivity";
    public ConstraintLayout clCamera, clShow;
    public ImageView ivBack, ivBox, ivShow, ivClose;
    public LinearLayout llAlbum;
    public TextView tvSuggest;

    /**
     * 1 means the portrait side, and any other value the emblem side; it picks the prompt text,
     * the atomServiceBid sent and whether the saved path is stored as the front or the back path.
     */
    public int idcard_orientation;
    public static final String IDCARD_F_B = "idcard_f_b";//身份证正反面 1：正面  其他：反面
    public static final String IDCARD_PATH = "idcard_path";//身份证图片地址
    public static final String IDCARD_RESULT = "idcard_result";//身份证结果
    /**
     * Required destination for the saved JPEG; both capture and album pick overwrite this same
     * file.
     */
    public String idcardPath;

    /**
     * Non-null only after a capture or pick has written the file; requestOCRIdcard refuses to
     * upload while it is null.
     */
    public File idcardFile;//身份证照片文件
    public static final int REQUEST_PHOTO_CODE = 1122;//选择照片请求码
    public Bitmap cropBm;//裁剪之后的图片

    public SurfaceView surfaceView;
    public Button btnTake, btnRetake, btnFinish;//拍照按钮，重拍按钮，使用照片按钮
    public Camera mCamera;
    /**
     * Blocks a second takePicture while one is in flight; it is reset only inside the picture
     * callback, on success or on IOException.
     */
    public boolean safeToTakePicture = true;
    public SurfaceHolder svPreviewHolder;
    /**
     * Real display size filled in by initCamera; used both to choose camera sizes and to scale
     * viewfinder coordinates into bitmap pixels.
     */
    public int svWidth, svHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard_scan);
        // Defaults to 1, the portrait side, when the caller passes no flag.
        idcard_orientation = getIntent().getIntExtra(IDCARD_F_B, 1);
        idcardPath = getIntent().getStringExtra(IDCARD_PATH);
        // Returning before initView means no views are bound and no surface callback is
        // registered, so the camera is never opened.
        if (TextUtils.isEmpty(idcardPath)) {
            Toast.makeText(this, "请传入保存识别的路径", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        initView();
        initIdcardText();
    }

    private void initIdcardText() {
        if (idcard_orientation == 1) {
            tvSuggest.setText("拍摄人像面，请确保身份证在相框内");
        } else {
            tvSuggest.setText("拍摄国徽面，请确保身份证在相框内");
        }
    }

    private void initView() {
        clCamera = findViewById(R.id.scan_cl_camera);
        clShow = findViewById(R.id.scan_cl_show);
        ivBack = findViewById(R.id.scan_iv_back);
        llAlbum = findViewById(R.id.scan_ll_album);
        tvSuggest = findViewById(R.id.scan_tv_suggest);
        ivBox = findViewById(R.id.scan_iv_box);
        surfaceView = findViewById(R.id.scan_surface_view);

        btnTake = findViewById(R.id.scan_btn_take);
        ivShow = findViewById(R.id.scan_iv_show);
        btnRetake = findViewById(R.id.scan_btn_retake);
        btnFinish = findViewById(R.id.scan_btn_finish);
        ivClose = findViewById(R.id.scan_iv_close);

        ivBack.setOnClickListener(this);
        llAlbum.setOnClickListener(this);
        btnTake.setOnClickListener(this);
        btnRetake.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        svPreviewHolder = surfaceView.getHolder();
        // The camera lifecycle is driven from here: surfaceChanged opens the camera and
        // surfaceDestroyed releases it.
        svPreviewHolder.addCallback(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_iv_back) {//返回
            finish();
        } else if (v.getId() == R.id.scan_ll_album) {//选择照片
            Intent intent = new Intent();
            /* 开启Pictures画面Type设定为image */
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PHOTO_CODE);
        } else if (v.getId() == R.id.scan_btn_take) {//拍摄
            takePicture();
        } else if (v.getId() == R.id.scan_btn_retake || v.getId() == R.id.scan_iv_close) {//重新拍摄
            clCamera.setVisibility(View.VISIBLE);
            clShow.setVisibility(View.GONE);
            // The camera was released after the last capture, so a retake must reopen it.
            initCamera();
        } else if (v.getId() == R.id.scan_btn_finish) {//使用照片
            requestOCRIdcard();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks fall through and leave the current panel unchanged.
        if (requestCode == REQUEST_PHOTO_CODE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String mFilePath = ImageUtils.getRealPathFromUri(this, uri);
            // The file on disk is the compressed copy, while the preview below shows the original
            // image straight from the URI.
            dealPickImage(mFilePath);

            clCamera.setVisibility(View.GONE);
            clShow.setVisibility(View.VISIBLE);
            ivShow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ivShow.setImageURI(uri);
        }
    }

    /**
     * 处理选择的照片（压缩保存）
     *
     * @param mFilePath 选择的照片原路径
     */
    private void dealPickImage(String mFilePath) {
        Bitmap bitmap = PhotoBitmapUtils.getCompressPhoto(10, mFilePath);
        idcardFile = createImageFile();
        if (idcardFile != null) {
            PhotoBitmapUtils.savePhotoToSD(bitmap, idcardFile.getAbsolutePath(), this);
        }
    }

    /**
     * 创建照片文件
     *
     * @return file
     */
    private File createImageFile() {
        // Creates missing parent folders and an empty file at idcardPath, then returns null if
        // that storage is not mounted or an IOException occurs.
        try {
            File file = new File(idcardPath);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // 获取外部存储目录是否存在
            String state = EnvironmentCompat.getStorageState(file);
            if (!android.os.Environment.MEDIA_MOUNTED.equals(state)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void initCamera() {
        // The held camera is released first, because Camera.open fails while this activity still
        // holds the device.
        if (mCamera != null) {
            releaseCamera();
        }
        try {
            // Camera 0 is opened; if it fails, mCamera stays null and the whole setup below is
            // skipped.
            mCamera = Camera.open(0);//打开摄像头
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "打开失败可能被占用");
        }
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(svPreviewHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Camera.Parameters mParams = mCamera.getParameters();
            mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);//设置聚焦模式为持续的图片聚焦，主要用于拍摄
            hindNavigationBarShow();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            svWidth = dm.widthPixels;//手机屏幕宽
            svHeight = dm.heightPixels;
            // isPortrait is false, so the screen width and height are compared with the camera
            // sizes without swapping.
            Camera.Size optionSize = getCloselyPreSize(false, svWidth, svHeight, mCamera.getParameters().getSupportedPreviewSizes());//获取预览合适的宽高
            Camera.Size pictureSize = getCloselyPreSize(false, svWidth, svHeight, mCamera.getParameters().getSupportedPictureSizes());//获取保存图片合适的宽高
            mParams.setPreviewSize(optionSize.width, optionSize.height);//设置预览图像尺寸大小
            mParams.setPictureSize(pictureSize.width, pictureSize.height);
            Log.e(TAG, "预览合适的宽高为:" + optionSize.width + "*" + optionSize.height);
            Log.e(TAG, "图片合适的宽高为:" + pictureSize.width + "*" + pictureSize.height);
            // Parameters must be applied before startPreview for the chosen preview size to take
            // effect.
            mCamera.setParameters(mParams);
            mCamera.startPreview();
        }
    }

    private void takePicture() {
        if (mCamera == null) {
            return;
        }
        if (safeToTakePicture) {
            safeToTakePicture = false;
            // Only the JPEG callback is supplied, so data holds the compressed JPEG bytes that are
            // decoded below.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        Log.e(TAG, "屏幕尺寸:" +
                                "svWidth:" + svWidth + "\t" +
                                "svHeight:" + svHeight);
                        Log.e(TAG, "实际尺寸:" +
                                "width:" + surfaceView.getWidth() + "\t" +
                                "height:" + surfaceView.getHeight());
                        float x = ivBox.getX();
                        float y = ivBox.getY();
                        float width = ivBox.getWidth();
                        float height = ivBox.getHeight();
                        Log.e(TAG, "取景框取景框: " +
                                "width:" + width + "\t" +
                                "height:" + height + "\t" +
                                "x:" + x + "\t" +
                                "y:" + y);
                        float bmWidth = bitmap.getWidth();
                        float bmHeight = bitmap.getHeight();
                        Log.e(TAG, "bitmap: " +
                                "width:" + bmWidth + "\t" +
                                "height:" + bmHeight);
                        // Each axis is scaled on its own from screen pixels to bitmap pixels; e.g.
                        // box x 100 on a 1080-wide screen with a 4032-wide bitmap gives
                        // 100*4032/1080 ≈ 373.3, cast to 373 at crop time.
                        float lp = x * bmWidth / svWidth;
                        float tp = y * bmHeight / svHeight;
                        float w = width * bmWidth / svWidth;
                        float h = height * bmHeight / svHeight;
                        Log.e(TAG, "crop size :" +
                                "\tleft:" + lp +
                                "\ttop:" + tp +
                                "\twidth1:" + w +
                                "\theight1:" + h);
                        cropBm = Bitmap.createBitmap(bitmap, (int) lp, (int) tp, (int) w, (int) h);
                        idcardFile = createImageFile();
                        if (idcardFile != null) {
                            try (FileOutputStream out = new FileOutputStream(idcardFile)) {
                                // Written at JPEG quality 20, overwriting any earlier capture at
                                // idcardPath.
                                cropBm.compress(Bitmap.CompressFormat.JPEG, 20, out);
                            }
                        }
                        clCamera.setVisibility(View.GONE);
                        clShow.setVisibility(View.VISIBLE);
                        ivShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ivShow.setImageBitmap(cropBm);
                        // The camera is freed once the picture is shown; a retake reopens it
                        // through initCamera.
                        releaseCamera();
                        safeToTakePicture = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        safeToTakePicture = true;
                        if (mCamera != null) {
                            mCamera.startPreview();
                        }
                        Toast.makeText(IdcardScanActivity.this, "照片有误请重新拍摄", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs on every surface size or format change and reopens the camera each time through
        // initCamera.
        initCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The camera is kept open across pause; only the preview stops, and onResume restarts it
        // if the camera is still held.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    /**
     * Safe to call repeatedly, since mCamera is nulled after release and later calls do nothing.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 获取竟可能合适的宽高
     *
     * @param isPortrait 是否是竖屏 竖屏宽高互换 width.height = height.width
     * @param width      屏幕宽
     * @param height     屏幕高
     * @param pre        相机所支持的宽高
     * @return 完全匹配的尺寸，否则宽高比最接近的尺寸
     */
    public Camera.Size getCloselyPreSize(boolean isPortrait, int width, int height, List<Camera.Size> pre) {
        // Returns an exact width and height match if one exists, or else the size whose aspect
        // ratio is closest. E.g. a 2340x1080 request (2.167) picks 2160x1080 (2.0, delta 0.167)
        // over 1920x1080 (1.778, delta 0.389). A strict < keeps the first size on ties, and an
        // empty list returns null.
        int reqTmpWidth;
        int reqTmpHeight;
        // 当屏幕为垂直的时候需要把宽高值进行调换
        if (isPortrait) {
            reqTmpWidth = height;
            reqTmpHeight = width;
        } else {
            reqTmpWidth = width;
            reqTmpHeight = height;
        }
        Camera.Size best = null;
        for (Camera.Size size : pre) {
            if (size.width == reqTmpWidth && size.height == reqTmpHeight) {
                return size;
            }
        }
        float requestRatio = (float) reqTmpWidth / reqTmpHeight;
        float minRatio = Float.MAX_VALUE;
        for (Camera.Size size : pre) {
            float curRatio = ((float) size.width) / size.height;
            float deltaRatio = Math.abs(requestRatio - curRatio);
            if (deltaRatio < minRatio) {
                minRatio = deltaRatio;
                best = size;
            }
        }
        return best;
    }

    /**
     * 隐藏虚拟按键
     */
    public void hindNavigationBarShow() {
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars; IMMERSIVE keeps them hidden until the user swipes
        // from an edge.
        int option = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
    }

    /**
     * 获取通知栏高度
     */
    public int getStatusBarHeight() {
        // Reads the framework dimen "status_bar_height" by name, in pixels.
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 检查设备是否存在虚拟按键栏
     */
    public boolean checkDeviceHasNavigationBar() {

        //通过判断设备是否有返回键、菜单键(不是虚拟键,是手机屏幕外的按键)来确定是否有navigation bar
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        // No hardware menu or back key is taken to mean the device uses an on-screen navigation
        // bar.
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (!hasMenuKey && !hasBackKey) {
            // 这个设备有一个导航栏
            return true;
        }
        return false;
    }

    /**
     * 获取虚拟按键的高度
     */
    public int getNavigationBarHeight() {
        int result = 0;
        // Gives 0 unless a soft bar is both present and shown and the framework dimen exists.
        if (checkDeviceHasNavigationBar() && isNavigationBarShow()) {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * 判断虚拟按键栏是否显示
     */
    public boolean isNavigationBarShow() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        // Only widths are compared, so this is true only when the bar takes horizontal space, e.g.
        // a side bar in landscape; a bottom bar in portrait leaves x equal and returns false.
        return realSize.x != size.x;
    }

    /**
     * 请求文字识别身份证
     */
    private void requestOCRIdcard() {
        // Without a saved file there is nothing to upload, so the user is asked to shoot again.
        if (idcardFile == null) {
            Toast.makeText(this, "照片有误请重新拍摄", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, File> fileMap = new HashMap<>();
        // Multipart field name for the image.
        fileMap.put("data[file]", idcardFile);
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
        requestMap.put("allowFailTimes", "3");
        requestMap.put("applicationChannel", "1");
        // The side flag chooses the service id: 1002 for the portrait side, 1011 otherwise.
        requestMap.put("atomServiceBid", String.valueOf(idcard_orientation == 1 ? 1002 : 1011));
        requestMap.put("corder", "-1");
        requestMap.put("ctype", "1");
        requestMap.put("customerSerialNumber", "-1");
        requestMap.put("failTimes", "-1");
        requestMap.put("merchantCode", "-1");
        requestMap.put("nodeBid", "-1");
        requestMap.put("norder", "-1");
        requestMap.put("processBid", "-1");
        requestMap.put("productBid", "-1");
        // Closed in both callbacks before the activity finishes.
        LoadingDialog.getInstance().showDialog(this, "");
        ApiManager.ocr(this, requestMap, fileMap, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                LoadingDialog.getInstance().destory();
                Intent intent = new Intent();
                IDCardScanEntity exception = new IDCardScanEntity();
                exception.setMessage(e.getMessage());
                intent.putExtra(IDCARD_RESULT, exception);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onSuccess(String result) {
                LoadingDialog.getInstance().destory();
                Intent intent = new Intent();
                // An empty body becomes an entity whose message is the text "null".
                if (TextUtils.isEmpty(result)) {
                    IDCardScanEntity exception = new IDCardScanEntity();
                    exception.setMessage("null");
                    intent.putExtra(IDCARD_RESULT, exception);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    try {
                        JSONObject jo = new JSONObject(result);
                        // optString gives "" when "data" is missing, Gson then yields null, and an
                        // empty entity is used so that the path, code and message can still be
                        // set.
                        String data = jo.optString("data");
                        IDCardScanEntity entity = new Gson().fromJson(data, IDCardScanEntity.class);
                        if (null == entity) {
                            entity = new IDCardScanEntity();
                        }
                        // The local file path is attached so the caller receives the image along
                        // with the recognized fields.
                        if (idcard_orientation == 1) {
                            entity.setFrontPath(idcardFile.getAbsolutePath());
                        } else {
                            entity.setBackPath(idcardFile.getAbsolutePath());
                        }
                        // Code and message come from the top level of the response; optInt gives 0
                        // when "code" is absent.
                        entity.setCode(jo.optInt("code"));
                        entity.setMessage(jo.optString("message"));
                        intent.putExtra(IDCARD_RESULT, entity);
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        IDCardScanEntity exception = new IDCardScanEntity();
                        exception.setMessage(e.getMessage());
                        intent.putExtra(IDCARD_RESULT, exception);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

    }
}
