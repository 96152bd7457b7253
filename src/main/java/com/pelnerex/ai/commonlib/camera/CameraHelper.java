/*
 * Runs a legacy android.hardware.Camera preview inside an AutoFitSurfaceView and turns captured
 * NV21 frames into cropped, correctly oriented bitmaps. Surface callbacks drive the lifecycle:
 * creation opens the camera through startCamera unless stopCamera was called by hand, and
 * destruction releases it. startCamera configures preview size, display orientation, focus and
 * flash, then forwards every preview frame to the registered MsPreviewCallBack. getBitmapFromFrame
 * converts a frame to ARGB and applies a rotation or mirror matrix built from the cached
 * CameraInfo and screen rotation. It then crops to a view-space rect. innerStopCamera clears that
 * cached state so the next start recomputes it.
 */
package com.pelnerex.ai.commonlib.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraHelper implements ICameraControl,SurfaceHolder.Callback,Camera.PreviewCallback {

    private static final String TAG = "CameraHelper";

    private static final String PRODUCT_VALUE_MY_DEVICE = "rk3288";

    /**
     * Matrix values that negate y, flipping the image top to bottom.
     */
    private final float[] MATRIX_VALUES_HORIZONTAL = {1, 0, 0, 0, -1, 0, 0, 0, 1};
    /**
     * Matrix values that negate x, flipping the image left to right.
     */
    private final float[] MATRIX_VALUES_VERTICAL = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
    /**
     * Kept so that surfaceCreated reopens the same camera the last startCamera used.
     */
    private int iCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;//默认打开前置摄像头
    private Camera camera;
    private AutoFitSurfaceView mSurfaceView;
    private Parameters params;
    private Camera.Size previewSize;
    private Activity mActivity;

    /**
     * 0 means off, 1 torch, and 2 or any other value auto, per updateFlashMode.
     */
    private int flashMode;

    /**
     * Set by stopCamera and cleared by startCamera; while true, surface recreation does not reopen
     * the camera.
     */
    private boolean isHandStop = false;

    public CameraHelper(Activity activity, AutoFitSurfaceView surfaceView) {

        mSurfaceView = surfaceView;
        mActivity = activity;

        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    public void setFlashMode(int flashMode) {

        // Skips re-applying an unchanged mode. Because the field starts at 0, setFlashMode(0)
        // before any change does nothing.
        if (this.flashMode == flashMode) {
            return;
        }

        this.flashMode = flashMode;

        updateFlashMode(flashMode);
    }

    @Override
    public int getFlashMode() {

        return flashMode;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        Log.d(TAG, "surfaceCreated");

        if (isHandStop) {
            return;
        }
        // Any camera still open is released first, because Camera.open on an id already held
        // fails.
        if (camera != null) {
            stopCamera();
        }

        startCamera(iCamera);

        // startCamera catches its own errors and leaves camera null on failure, so null here is
        // the only sign that opening failed.
        if (camera == null) {
            mPreviewCallback.cameraException();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        Log.d(TAG, "surfaceDestroyed");

        innerStopCamera();
    }

    /**
     * 点击事件中 启动照相机
     *
     * @param cameraId 启动后的照相机标识
     */
    public void startCamera(int cameraId) {

        Log.d(TAG, "startCamera " + cameraId);

        isHandStop = false;

        try {
            //1、开启Camera
            this.iCamera = cameraId;
            // Any exception from here down falls to the catch block, which releases whatever was
            // opened.
            camera = Camera.open(iCamera);
            //获取相机参数
            params = camera.getParameters();
            //设置预览尺寸
            previewSize = getOptimalPreviewSize();
            params.setPreviewSize(previewSize.width, previewSize.height);
            //2、SurfaceView
            camera.setPreviewDisplay(mSurfaceView.getHolder());
            //4、Camera开始预览之前一定要set一下系统，否则预览图像会被旋转
            setCameraDisplayOrientation(mActivity, iCamera, camera);
            //调节焦距，使得照片清晰
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.size() > 0 && focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {//设置自动对焦模式
                params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);//设置照片聚焦模式
            }
            // Sets the flash mode and applies all of params, the focus mode included, to the camera.
            updateFlashMode(flashMode);
            //5、开始预览
            camera.startPreview();
            // Registered after startPreview. Frames reach onPreviewFrame and from there
            // mPreviewCallback.
            camera.setPreviewCallback(this);//获得预览图像
            //6、设置SurfaceView的播放比例，以免图像拉伸
            int minPreviewSize = Math.min(previewSize.height, previewSize.width);
            int maxPreviewSize = Math.max(previewSize.height, previewSize.width);
            // For a 1280x720 preview this gives 720/1280 = 0.5625, the short side over the long
            // side regardless of sensor orientation.
            double mPreviewAspectRatio = minPreviewSize * 1.0 / maxPreviewSize;
            mSurfaceView.setAspectRatio(2, mPreviewAspectRatio);
        } catch (Throwable throwable) {
            //相机开启失败
            throwable.printStackTrace();
            Log.e(TAG, "startCamera:Error  " + throwable.getMessage());
            // Releases a partly opened camera and resets camera to null, which surfaceCreated
            // checks to report failure.
            innerStopCamera();
        }
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public void stopCamera() {

        Log.d(TAG, "stopCamera");

        innerStopCamera();

        // Set after releasing, so a later surfaceCreated does not restart the camera until
        // startCamera is called again.
        isHandStop = true;
    }

    private void innerStopCamera() {
        Log.d(TAG, "innerStopCamera");
        if (camera != null) {
            camera.stopPreview();
            // The callback is cleared before release so no frame is delivered to a released
            // camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;

            // The cached matrix and CameraInfo belong to the camera just released; clearing them
            // makes the next start recompute them, possibly for another camera id.
            matrixValues = null;
            mInfo = null;
        }
    }

    /**
     * Receives every preview frame as a plain PreviewCallback, plus a signal when the camera could
     * not be opened.
     */
    public interface MsPreviewCallBack extends Camera.PreviewCallback {
        void cameraException(); // 相机异常情况
    }

    private MsPreviewCallBack mPreviewCallback;

    public void setPreviewCallback(MsPreviewCallBack previewCallBack) {
        mPreviewCallback = previewCallBack;
    }

    /**
     * 设置预览镜像
     * 如果不设置这个的话，预览的图像会发生旋转!
     * getOrientation()得到的是理论上的角度，最终还是要根据屏幕旋转进行矫正
     */
    private int mDegress;
    /**
     * Read once per opened camera and reused by initMatrix. Cleared in innerStopCamera.
     */
    private CameraInfo mInfo;

    private void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        if (camera == null) {
            return;
        }
        if (mInfo == null) {
            mInfo = new CameraInfo();
            Camera.getCameraInfo(cameraId, mInfo);
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        mDegress = degrees;
        int result;
        if (mInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: sensor orientation 270 at screen rotation 90 gives
            // (270+90)%360 = 0, and mirror compensation keeps it (360-0)%360 = 0.
            result = (mInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Back camera example: sensor orientation 90 at screen rotation 0 gives (90-0+360)%360
            // = 90.
            result = (mInfo.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * 获得byte转bitmap
     * rect 预览框识别出的区域
     */
    public Bitmap getBitmapFromFrame(byte[] data, Rect rect) {
        Bitmap bitmap = checkData(camera, data, rect);
        return bitmap;
    }

    /**
     * @param camera
     * @param data
     * @param rect
     * @return
     */
    private Bitmap checkData(Camera camera, byte[] data, Rect rect) {
        Camera.Parameters p;
        try {
            // A null camera makes this call throw, and the catch returns null instead of a bitmap.
            p = camera.getParameters();
        } catch (Exception e) {
            return null;
        }
        int w = p.getPreviewSize().width;
        int h = p.getPreviewSize().height;
        int format = p.getPreviewFormat();
        // Only NV21 frames are decoded; any other preview format falls through and returns null.
        if (format == ImageFormat.NV21) {
            Bitmap bmp = null;
            int[] intData;
            try {
                intData = convertYUV420NV21ToRGB8888(data, w, h);
                bmp = Bitmap.createBitmap(intData, w, h, Bitmap.Config.ARGB_8888);
                if (bmp != null) {
                    // 1、图片按矩阵旋转或镜像
                    Matrix matrix = initMatrix();
                    Bitmap rotateBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    //2、图片截取预览框部分（宽度比例，长度比例--两个比例一样），预览框预留比例
                    //rect--预览 定位出 区域
                    //根据预览框的尺寸，计算出对应的bitmap实际宽高。
                    if (rect == null) {
                        return rotateBitmap;
                    }
                    int minPreviewL = Math.min(w, h);
                    int maxPreviewL = Math.max(w, h);
                    // Scales view coordinates into bitmap pixels, treating the rotated bitmap as
                    // min(w,h) wide and max(w,h) tall. For example, a 1280x720 preview on a
                    // 360x640 surface gives 2 on both axes, so rect.left 10 maps to x 20.
                    float mPreviewStart = minPreviewL * 1.0f / mSurfaceView.getWidth();
                    float mPreviewLength = maxPreviewL * 1.0f / mSurfaceView.getHeight();
                    Bitmap bitmap1 = Bitmap.createBitmap(rotateBitmap, (int) (rect.left * mPreviewStart),
                            (int) (rect.top * mPreviewLength),
                            (int) (rect.width() * mPreviewStart),
                            (int) (rect.height() * mPreviewLength),
                            null,
                            true);
                    // The full-size rotated frame is only an intermediate, so it is freed once the
                    // crop exists.
                    if (!rotateBitmap.isRecycled()) {
                        rotateBitmap.recycle();
                    }
                    return bitmap1;
                } else {
                    Toast.makeText(mActivity, "抓图失败", Toast.LENGTH_SHORT).show();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return null;
    }


    //改变镜像的矩阵
    private float[] matrixValues = null;

    private Matrix initMatrix() {
        Matrix matrix = new Matrix();
        int rotate = 0;

        // Values are chosen only once per opened camera. Without CameraInfo (no camera started)
        // the matrix stays identity.
        if (mInfo != null && matrixValues == null) {
            int numberOfCameras = Camera.getNumberOfCameras();
            if (numberOfCameras > 1) {
                //前置摄像头镜像
                if (mInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    if (mDegress == 270) {
                        matrixValues = MATRIX_VALUES_HORIZONTAL;
                    } else if (mDegress == 90) {
                        matrixValues = MATRIX_VALUES_VERTICAL;
                    } else if (mDegress == 0) {
                        // A front camera at screen rotation 0 is rotated rather than mirrored, and
                        // matrixValues stays null, so this branch is re-evaluated on every call.
                        rotate = -90;
                    }
                    //后置摄像头 摄像头
                } else {
                    if (mDegress == 0) {
                        rotate = 90;
                    } else if (mDegress == 270) {
                        rotate = 180;
                    }
                }

            } else if (numberOfCameras == 1) {
                // On single-camera devices only the product named by PRODUCT_VALUE_MY_DEVICE gets
                // a mirror; all others keep identity.
                if (PRODUCT_VALUE_MY_DEVICE.equals(Build.PRODUCT)) {
                    matrixValues = MATRIX_VALUES_VERTICAL;
                }
            }
        }
        matrix.postRotate(rotate);

        if (matrixValues != null && matrixValues.length == 9) {
            // setValues replaces the whole matrix, discarding the postRotate above, so only one of
            // mirror or rotation is applied.
            matrix.setValues(matrixValues);
        }

        return matrix;
    }

    /**
     * Expects an NV21 frame: width*height Y bytes, then one interleaved chroma pair (V, then U) for
     * each 2x2 block, so data holds at least width*height*3/2 bytes. Width and height must be even.
     */
    public static int[] convertYUV420NV21ToRGB8888(byte[] data, int width, int height) {
        int size = width * height;
        int offset = size;
        // One ARGB pixel per luma sample. The chroma plane starts right after the width*height
        // luma bytes.
        int[] pixels = new int[size];
        int u, v, y1, y2, y3, y4;

        // i percorre os Y and the final pixels
        // k percorre os pixles U e V
        for (int i = 0, k = 0; i < size; i += 2, k += 2) {
            y1 = data[i] & 0xff;
            y2 = data[i + 1] & 0xff;
            y3 = data[width + i] & 0xff;
            y4 = data[width + i + 1] & 0xff;

            v = data[offset + k] & 0xff;
            u = data[offset + k + 1] & 0xff;
            u = u - 128;
            v = v - 128;

            pixels[i] = convertYUVtoRGB(y1, u, v);
            pixels[i + 1] = convertYUVtoRGB(y2, u, v);
            pixels[width + i] = convertYUVtoRGB(y3, u, v);
            pixels[width + i + 1] = convertYUVtoRGB(y4, u, v);

            // At each row end the next row was already filled by the block's lower half, so it is
            // skipped. For width 4, i=2 triggers this and i moves to 6, then the loop's +2 lands
            // on 8, the start of row 2.
            if (i != 0 && (i + 2) % width == 0)
                i += width;
        }

        return pixels;
    }

    private static int convertYUVtoRGB(int y, int u, int v) {
        int r, g, b;

        // Uses common YUV-to-RGB coefficients with u and v centered on zero. Gray y=128, u=0, v=0
        // yields 0xff808080.
        r = y + (int) (1.402f * v);
        g = y - (int) (0.344f * u + 0.714f * v);
        b = y + (int) (1.772f * u);
        // Each channel is clamped to 0..255 so out-of-gamut values do not spill into neighboring
        // bits when packed.
        r = r > 255 ? 255 : r < 0 ? 0 : r;
        g = g > 255 ? 255 : g < 0 ? 0 : g;
        b = b > 255 ? 255 : b < 0 ? 0 : b;
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private void updateFlashMode(int flashMode) {

        switch (flashMode) {
            case 1:
                setSupportedFlashMode(Parameters.FLASH_MODE_TORCH);
                break;
            case 0:
                setSupportedFlashMode(Parameters.FLASH_MODE_OFF);
                break;
            case 2:
                setSupportedFlashMode(Parameters.FLASH_MODE_AUTO);
                break;
            default:
                setSupportedFlashMode(Parameters.FLASH_MODE_AUTO);
                break;
        }
        if (camera != null) {
            // Pushes all of params to the camera, so pending preview size and focus settings are
            // applied too. With no open camera the choice is only stored in params.
            camera.setParameters(params);
        }

    }

    private void setSupportedFlashMode(String mode) {
        List<String> flashModes = params.getSupportedFlashModes();
        // An unsupported mode is silently ignored and the previous flash mode stays in params.
        if (flashModes != null && flashModes.contains(mode)) {
            params.setFlashMode(mode);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        if (mPreviewCallback != null) {
            mPreviewCallback.onPreviewFrame(data, camera);
        }
    }

    /**
     * 获取设备最优的预览尺寸
     */
    private Camera.Size getOptimalPreviewSize() {
        List<Camera.Size> previewSizeList = params.getSupportedPreviewSizes();
        // Taken before sorting, so if no size fits within 1280x720 the fallback is the first size
        // the driver listed.
        Camera.Size optimalSize = previewSizeList.get(0);
        // 按面积从大到小排序
        Collections.sort(previewSizeList, new Comparator<Camera.Size>() {
            @Override
            public int compare(Size s1, Size s2) {
                int curMulSize = s2.width * s2.height;
                int preMulSize = s1.width * s1.height;
                return curMulSize < preMulSize ? -1 : curMulSize == preMulSize ? 0 : 1;
            }
        });
        int maxWidth = 1280;
        int maxHeight = 720;
        for (Camera.Size size : previewSizeList) {
            // Width and height are checked separately, so of 1920x1080, 1280x720 and 640x480 this
            // picks 1280x720, while a 720x1280 size is rejected by height.
            if (size.width <= maxWidth && size.height <= maxHeight) {
                optimalSize = size;
                break;
            }
        }
        Log.d(TAG, "相机分辨率: width" + optimalSize.width + "  height:" + optimalSize.height);
        return optimalSize;
    }
}
