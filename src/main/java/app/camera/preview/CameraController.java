/*
 * Drives an Android camera preview on an AutoFitSurfaceView and turns NV21 preview frames into
 * cropped bitmaps. The surface callbacks control the camera's life: surfaceCreated opens the
 * camera through startCamera, and surfaceDestroyed releases it. Each frame goes through
 * onPreviewFrame to the assigned PreviewCallback. captureFrame decodes a frame with decodeNv21,
 * rotates or mirrors it with createPreviewMatrix, and maps a view-space rectangle onto it.
 * displayRotation and cameraInfo are set while starting and are read later by createPreviewMatrix,
 * so captures need a camera that has been started; releaseCamera clears that cached state.
 */
package app.camera.preview;

import app.ocr.util.LogUtil;
import app.text.TextBuilder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.pelnerex.ai.ocr.standard.view.AutoFitSurfaceView;

import java.util.Collections;
import java.util.List;

/**
 * 摄像机控制
 */
public class CameraController implements CameraControl, SurfaceHolder.Callback,
        Camera.PreviewCallback {

    /**
     * The surface that shows the preview; the constructor registers this controller as its holder
     * callback.
     */
    public AutoFitSurfaceView surfaceView;

    //相机数据处理
    public Camera camera;

    //相机参数
    public Camera.Parameters parameters;

    //相机预览尺寸
    public Camera.Size previewSize;

    //相机信息
    public Camera.CameraInfo cameraInfo;

    //相机预览监听接口
    public PreviewCallback previewCallback;

    //上下文
    public Activity activity;

    /**
     * Display rotation in degrees (0, 90, 180 or 270), stored by setCameraDisplayOrientation and
     * read by createPreviewMatrix.
     */
    public int displayRotation;

    /**
     * Remembered so that surfaceCreated can reopen the same camera after the surface is recreated.
     */
    public int cameraId = 0;

    /**
     * Last requested flash mode; it starts at 0, so a first call of setFlashMode(0) returns early
     * without touching the parameters.
     */
    public int flashMode;

    /**
     * Set by stopCamera so that a recreated surface does not reopen the camera; startCamera clears
     * it.
     */
    public boolean stopped = false;

    //关于镜像参数的一些矩阵
    public float[] mirrorValues = null;

    /**
     * Row-major 3x3 values for Matrix.setValues that negate y.
     */
    public final float[] verticalFlipMatrix = new float[]{1, 0, 0, 0, -1, 0, 0, 0, 1};
    /**
     * Row-major 3x3 values that negate x.
     */
    public final float[] horizontalFlipMatrix = new float[]{-1F, 0, 0, 0, 1, 0, 0, 0, 1};

    /**
     * Receives the forwarded frames and is told through cameraException when surfaceCreated could
     * not open the camera.
     */
    public interface PreviewCallback extends Camera.PreviewCallback {
        void cameraException();
    }

    /**
     * 根据图片像素点Y值和UV值转换成ARGB值（yuv转rgb）
     */
    public static int yuvToRgb(int y, int u, int v) {
        // Example: y=128, u=v=0 gives r=g=b=128, so the result is 0xFF808080; y=250 with v=100
        // gives r=390, which is clamped to 255.
        int r, g, b;
        r = y + (int) (1.402f * v);
        g = y - (int) (0.344f * u + 0.714f * v);
        b = y + (int) (1.772f * u);
        r = r > 255 ? 255 : r < 0 ? 0 : r;
        g = g > 255 ? 255 : g < 0 ? 0 : g;
        b = b > 255 ? 255 : b < 0 ? 0 : b;
        // Alpha is forced to fully opaque, and the channels are packed as ARGB_8888.
        int color = 0xFF000000 | r << 16 | g << 8 | b;
        return color;
    }

    /**
     * 根据yuv数据转换成RGB位图数据
     */
    public static int[] decodeNv21(byte[] data, int width, int height) {
        // NV21 needs width*height luma bytes followed by width*height/2 interleaved V/U bytes, so
        // width and height are expected to be even.
        int size = width * height;
        // The chroma cursor starts right after the Y plane, and each 2x2 block uses one V,U pair.
        int offset = size;
        int[] pixelsRGB = new int[size];

        int u, v, y1, y2, y3, y4;

        // i一次宽读两像素，每次处理上下两行的 2x2 像素块
        int i = 0;
        // i visits only even columns of even rows; each step fills the pixel at i, the one to its
        // right and the two below them.
        while (i < size) {
            y1 = data[i] & 0xff;// 取yuv中的y值
            y3 = data[width + i] & 0xff;

            v = data[offset] & 0xff;// 取yuv中的v值（NV21中v在前）
            offset++;
            u = data[offset] & 0xff;// 取yuv中的u值
            offset++;

            u = u - 128;
            v = v - 128;

            y2 = data[i + 1] & 0xff;
            y4 = data[i + 1 + width] & 0xff;

            pixelsRGB[i] = yuvToRgb(y1, u, v);
            pixelsRGB[i + 1] = yuvToRgb(y2, u, v);
            pixelsRGB[width + i] = yuvToRgb(y3, u, v);
            pixelsRGB[width + i + 1] = yuvToRgb(y4, u, v);

            // 行尾时跳过已处理的下一行
            if (i != 0 && (i + 2) % width == 0)
                i += width;

            i += 2;
        }
        return pixelsRGB;
    }

    public CameraController(Activity activity, AutoFitSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        this.activity = activity;
        surfaceView.getHolder().addCallback(this);
    }

    /**
     * 开始使用相机
     */
    public void startCamera(int id) {
        // Cleared first so that a later stopCamera call is what prevents surfaceCreated from
        // reopening.
        stopped = false;
        // Every failure is logged and the camera released, so camera stays null; surfaceCreated checks for that.
        try {
            cameraId = id;
            camera = Camera.open(cameraId);
            parameters = camera.getParameters();
            // chooseOptimalPreviewSize reads the parameters field, so that field must be loaded
            // just before this call.
            previewSize = chooseOptimalPreviewSize();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            camera.setPreviewDisplay(surfaceView.getHolder());
            setCameraDisplayOrientation(activity, cameraId, camera);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.size() > 0) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
            }
            camera.setParameters(parameters);
            camera.startPreview();
            // The callback is attached after startPreview, so frames reach onPreviewFrame only
            // once the preview is running.
            camera.setPreviewCallback(this);
            int width = Math.min(previewSize.height, previewSize.width);
            int height = Math.max(previewSize.height, previewSize.width);
            // The ratio is always short side over long side; for 1280x720 it is 720/1280 = 0.5625.
            surfaceView.setAspectRatio(2, width * 1.0 / height);
        } catch (Throwable e) {
            e.printStackTrace();
            releaseCamera();
            String message = "startCamera:Error  " + e.getMessage();
            if (LogUtil.logcatEnabled) {
                Log.e("CameraHelper", message);
            }
            if (LogUtil.fileEnabled) {
                LogUtil.appendToFile("CameraHelper", message);
            }
        }
    }

    /**
     * 设置闪光灯模式
     * <p>
     * mode:
     * <ul>
     * <li>0：关闭</li>
     * <li>1：打开</li>
     * <li>2：自动</li>
     * </ul>
     *
     * @param mode 0：关闭,1：打开,2：自动
     */
    public void setFlashMode(int mode) {
        // Repeating the current mode does nothing; values other than 0 and 1 select auto.
        if (flashMode == mode) return;
        flashMode = mode;
        switch (flashMode) {
            case 0:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
            case 1:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                break;
            default:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
        }
        // The mode is kept in the parameters even without an open camera and is applied on the
        // next setParameters.
        if (camera != null) camera.setParameters(parameters);
    }

    /**
     * 将预览帧转换为位图，并按裁切框裁剪
     *
     * @param preview 预览数据
     * @param rect 裁切框
     * @return 位图，失败时为 null
     */
    public Bitmap captureFrame(byte[] preview, Rect rect) {
        // If the camera is null or already released, getParameters throws, and the method returns
        // null.
        Camera camera = this.camera;
        Camera.Parameters params;
        try {
            params = camera.getParameters();
        } catch (Exception e) {
            return null;
        }
        int format = params.getPreviewFormat();
        int width = params.getPreviewSize().width;
        int height = params.getPreviewSize().height;
        // Only NV21 frames are decoded; other preview formats give null.
        if (format == ImageFormat.NV21) {
            try {
                int[] colors = decodeNv21(preview, width, height);
                Bitmap source = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
                if (source == null) {
                    Toast.makeText(activity, "抓图失败", Toast.LENGTH_SHORT).show();
                    return null;
                }
                //矩阵
                Matrix matrix = createPreviewMatrix();
                //根据矩阵信息创建新的位图对象
                Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                if (rect == null) {
                    return result;
                }

                // rect is in surface-view pixels, and the rotated image is treated as portrait.
                // Example: a 1280x720 preview on a 1080x1920 view gives both factors about 0.667,
                // so rect.left 300 becomes 200.
                int min = Math.min(width, height);
                int max = Math.max(width, height);
                float fwidth = min * 1f / surfaceView.getWidth();
                float fheight = max * 1f / surfaceView.getHeight();

                int fx = (int) (rect.left * fwidth);
                int fy = (int) (rect.top * fheight);
                int fw = (int) (rect.width() * fwidth);
                int fh = (int) (rect.height() * fheight);

                Bitmap bitmap = Bitmap.createBitmap(result, fx, fy, fw, fh, null, true);
                // createBitmap can return its source when the crop covers it all, so the
                // intermediate is recycled only when it differs.
                if (bitmap != result && !result.isRecycled()) {
                    result.recycle();
                }
                return bitmap;
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 选择不超过 1280x720 的最大预览尺寸
     *
     * @return 选中的预览尺寸
     */
    public final Camera.Size chooseOptimalPreviewSize() {
        List<Camera.Size> previewSupportSizes = parameters.getSupportedPreviewSizes();
        // If no size fits within 1280x720, this first-listed size, taken before sorting, is
        // returned.
        Camera.Size selectSize = previewSupportSizes.get(0);
        // The sort is by area, largest first, so the first size that fits is the largest allowed
        // one; from 1920x1080, 1280x720 and 640x480 it picks 1280x720.
        Collections.sort(previewSupportSizes, new PreviewSizeComparator(this));
        for (Camera.Size size : previewSupportSizes) {
            if (size.width <= 1280 && size.height <= 720) {
                selectSize = size;
                break;
            }
        }
        StringBuilder logBuilder = TextBuilder.create("相机分辨率: width")
                .append(selectSize.width).append("  height:").append(selectSize.height);
        LogUtil.d("CameraHelper", logBuilder.toString());
        return selectSize;
    }

    /**
     * 设置相机显示方向
     */
    public final void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        if (camera == null) return;
        // cameraInfo is cached until releaseCamera clears it, so a new camera id is looked up
        // again after a release.
        if (cameraInfo == null) {
            cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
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
        displayRotation = degrees;
        int result;
        // Example front camera: orientation 270 at rotation 0 gives 270, then (360-270)%360 = 90.
        // For a back camera with orientation 90 at rotation 0, the result is (90-0+360)%360 = 90.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            // 前置摄像头需补偿镜像
            result = (360 - result) % 360;
        } else {
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * 生成预览矩阵
     *
     * @return 矩阵
     */
    public final Matrix createPreviewMatrix() {
        int rotate = 0;
        Matrix matrix = new Matrix();
        // The rotation and mirror values are chosen only when displayRotation and cameraInfo have
        // been set by starting the camera and no mirror values are cached yet.
        if (cameraInfo != null && mirrorValues == null) {
            int nums = Camera.getNumberOfCameras();
            if (nums > 1) {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    if (displayRotation == 270) {
                        rotate = 180;
                        mirrorValues = verticalFlipMatrix;
                    } else if (displayRotation == 0) {
                        rotate = -90;
                    } else if (displayRotation == 90) {
                        rotate = 0;
                        mirrorValues = horizontalFlipMatrix;
                    }
                } else {
                    if (displayRotation == 270) {
                        rotate = 180;
                    } else if (displayRotation == 0) {
                        rotate = 90;
                    }
                }
            } else if (nums == 1) {
                // On a single-camera device whose Build.PRODUCT equals the checked string, frames
                // are mirrored horizontally.
                String model = Build.PRODUCT;
                if ("rk3288".equals(model)) {
                    mirrorValues = horizontalFlipMatrix;
                }
            }
        }

        matrix.postRotate(rotate);
        // Only a full 3x3 value array is applied.
        if (mirrorValues != null && mirrorValues.length == 9) {
            matrix.setValues(mirrorValues);
        }
        return matrix;
    }

    /**
     * 停止使用相机
     */
    public void stopCamera() {
        LogUtil.d("CameraHelper", "stopCamera");
        releaseCamera();
        // Set after the release so that a later surfaceCreated leaves the camera closed.
        stopped = true;
    }

    /**
     * 释放相机
     */
    public final void releaseCamera() {
        if (camera != null) {
            // The preview is stopped and the callback detached before release, so no frame arrives
            // for a released camera.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            // The mirror and camera info caches are cleared so that the next start recomputes them
            // for whichever camera opens.
            mirrorValues = null;
            cameraInfo = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the camera is still open it is restarted, which reloads the parameters, the
        // orientation and the preview size.
        if (stopped) return;
        if (camera != null) {
            stopCamera();
        }
        startCamera(cameraId);
        // startCamera leaves camera null on any failure; previewCallback must already be set here,
        // or this call throws.
        if (camera == null) previewCallback.cameraException();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // stopped is not set here, so a recreated surface opens the camera again.
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Without a PreviewCallback, frames are dropped.
        if (previewCallback != null) previewCallback.onPreviewFrame(data, camera);
    }
}
