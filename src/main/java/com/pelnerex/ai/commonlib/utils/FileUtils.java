/*
 * Static helpers for file storage and camera frames. Storage helpers build paths under external
 * storage when it is mounted, and otherwise fall back to an empty string or the app's internal
 * cache. The delete methods recurse through directories and stop at the first failure. Frame
 * helpers repack a planar YUV frame into NV21 and pass it through JPEG to get a Bitmap, which is
 * cropped, rotated and can be saved as a file. Separate methods rotate NV21-style buffers by 90,
 * 180 or 270 degrees by reindexing bytes, and setCameraDisplayOrientation combines screen rotation
 * with the camera's mounting angle to set the preview.
 */
package com.pelnerex.ai.commonlib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileUtils {

    // 判断内置sd是否挂在可用
    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

    }

    // 判断文件是否存在
    public static boolean isFileExists(final Context context, String url) {
        // A null or empty path and a missing file show the same toast and both return false, so
        // the result cannot tell them apart.
        if (StringUtil.isNullOrEmpty(url)) {
            UIAction.makeToast(context, "文件不存在或者已损坏", Toast.LENGTH_SHORT).show();
            return false;
        }

        File file = new File(url);
        if (!file.exists()) {
            UIAction.makeToast(context, "文件不存在或者已损坏", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // 如果外部存储可用，调用Environment.getExternalStorage-Directory()来获取
    // 外部存储的目录，这个目录是共享的，删除APP时不会把该目录下的文件删除。
    public static String getSDCardRoot() {
        // Callers get an empty string, not null, when storage is not mounted. deleteLogFile
        // appends to it, so its folder then becomes /msxf/log.
        if (isSDCardMounted()) {
            String pathString = Environment.getExternalStorageDirectory().getAbsolutePath();
            return pathString;
        } else {
            return "";
        }
    }

    /**
     * 获取缓存的文件路径 如果内存卡存在或者不可移除的 获取外部存储获取不到返回内部存储
     *
     * @return String
     */
    public static String getDiskCacheDir(Context context) {
        // 如果内存卡存在或者不可移除的 获取外部存储获取不到返回内部存储
        String cachePath = null;
        // External cache is used when storage is mounted or cannot be removed. getExternalCacheDir
        // can still return null, and then a fixed folder under the storage root is used instead.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            if (context.getExternalCacheDir() != null) {
                cachePath = context.getExternalCacheDir().getPath();
            } else {
                cachePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "cahe";
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;

    }

    // 在sd卡根目录下创建目录和文件（不存在时），返回文件的绝对路径
    public static String createMkdirsAndFiles(String folderDir, String fileName) {
        if (StringUtil.isNullOrEmpty(folderDir)) {
            return "";
        }

        // mkdirs and createNewFile failures are only printed, so the absolute path is returned
        // even if nothing was created. An existing file is left as it is and is not truncated.
        File path = new File(getSDCardRoot(), folderDir);
        if (!path.exists()) {
            try {
                path.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        File file = new File(path, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return file.getAbsolutePath();

    }

    /**
     * 写文件
     *
     * @param filePath 文件目录
     * @param content 内容
     * @param append 以追加方式进行写
     */
    public static void write2File(String filePath, String content, boolean append) {
        BufferedWriter bw = null;
        try {
            // Content is encoded as GBK, not the platform default, and a line separator follows
            // it. With append false the file is truncated first. Errors are printed and swallowed,
            // so the caller gets no signal of failure.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(filePath), append), "GBK"));
            bw.write(content);
            bw.newLine();
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除文件
     *
     * @param sPath 要删除的文件路径名
     * @return 是否删除成功
     */
    public static boolean deleteFile(String sPath) {
        if (StringUtil.isNullOrEmpty(sPath)) {
            return false;
        }
        File file = new File(sPath);
        // A missing file counts as failure, so deleting the same path twice returns true and then
        // false.
        if (!file.exists()) {
            return false;
        }
        try {
            // The result of delete is checked, so true means the file existed and is now gone.
            if (!file.delete()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 删除日志
     *
     * @param fileName 文件名
     */
    public static boolean deleteLogFile(String fileName) {
        String sdPath = getSDCardRoot() + "/msxf/log";
        if (StringUtil.isNullOrEmpty(fileName) || StringUtil.isNullOrEmpty(sdPath)) {
            return false;
        }

        // The file is looked for only in the msxf/log folder under the storage root, so fileName
        // must be a bare name or a path relative to that folder.
        File f = new File(sdPath, fileName);
        if (!f.exists()) {
            return false;
        }
        try {
            f.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * 删除目录下的文件（保留目录本身）
     *
     * @param sPath 要删除的目录的文件路径
     * @param exceptFilePath 排除之外的文件路径
     * @return 删除成功返回true，否则返回false
     */
    public static boolean deleteDirectoryNoFileName(String sPath, String exceptFilePath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败：" + sPath + "不存在！");
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // listFiles returns null on an I/O error, and that case is reported as success without
        // deleting anything. An empty directory also returns true.
        if (files == null) {
            return true;
        }

        // Files directly in sPath are deleted unless their absolute path equals exceptFilePath
        // exactly. Subdirectories go through deleteDirectory and are removed with everything in
        // them, so the exclusion only applies at the top level. The first failure stops the loop:
        // entries already handled stay deleted and later ones are left.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                // 排除不需要删除的文件
                if (files[i].getAbsolutePath().equals(exceptFilePath)) {
                    flag = true;
                } else {
                    flag = deleteFile(files[i].getAbsolutePath());
                }

                if (!flag) {
                    break;
                }
            }
            // 删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            System.out.println("删除目录失败！");
            return false;
        }
        return true;
    }

    /**
     * 删除目录及目录下的文件
     *
     * @param sPath 要删除的目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String sPath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败：" + sPath + "不存在！");
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        if (files == null) {
            return true;
        }

        // Children are removed depth first, so the directory is empty by the time it is deleted. A
        // failure partway leaves the entries already removed gone.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
            // 删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            System.out.println("删除目录失败！");
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            System.out.println("删除目录" + sPath + "成功！");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从视频采集的摄像头数据转为图片存到SD卡里,(默认原点时0,0)
     */
    public static void videoFrameToImage(String filepath, int frameWidth, int frameHeight, int angle, int length, byte[] inFrameArr, int stride, int padding, int pad2) {
        // A window origin of 0,0 keeps the whole frame before rotation.
        videoFrameToImage(filepath, 0, 0, frameWidth, frameHeight, angle, length, inFrameArr, stride, padding, pad2);
    }

    /**
     * 从视频采集的摄像头数据转为图片存到SD卡里
     */
    public static void videoFrameToImage(String filepath, int windowX, int windowY, int frameWidth, int frameHeight, int angle, int length, byte[] inFrameArr,
            int stride, int padding, int pad2) {
        Bitmap bitmap = null;
        bitmap = videoFrameToBitmap(windowX, windowY, frameWidth, frameHeight, angle, length, inFrameArr, stride, padding, pad2);
        if (bitmap == null) {
            return;
        }

        File bitFile = new File(filepath);
        File tFilePath = bitFile.getParentFile();
        // Missing parent folders are created. An existing file at filepath is deleted and
        // recreated, so the new JPEG replaces it rather than being added to it.
        if (!tFilePath.exists()) {
            tFilePath.mkdirs();
        }

        if (bitFile.exists()) {
            bitFile.delete();
        }
        try {
            bitFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fileoutputstream = null;
        try {
            fileoutputstream = new FileOutputStream(bitFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        /*
         * 把位图的压缩信息写入到一个指定的输出流中 参数1：压缩的格式 参数2：压缩的比率 参数3：写入的输出流
         */
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileoutputstream);
        // The JPEG is written at quality 100 and the bitmap is recycled right after. It belongs to
        // this method and cannot be used afterwards.
        bitmap.recycle();
        try {
            fileoutputstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回bitmap对象，带窗口标志（平移矩阵）
     */
    public static Bitmap videoFrameToBitmap(int windowX, int windowY, int frameWidth, int frameHeight, int angle, int length, byte[] inFrameArr, int stride, int padding, int pad2) {
        Bitmap bitmap = null;
        // length is the size of the NV21 buffer to build. inFrameArr must hold at least that many
        // bytes, or null is returned.
        byte[] frameArr = new byte[length];// NV21格式数据的数组
        if (inFrameArr.length < frameArr.length) {
            return bitmap;
        }
        // The planar input is repacked first because YuvImage accepts only NV21 or YUY2 data.
        swapYU12toYUV420SemiPlanar(inFrameArr, frameArr, frameWidth, frameHeight, stride, padding, pad2);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The Y rows and the interleaved VU rows get the same stride, since in NV21 both rows have
        // the same byte width.
        int[] strides = new int[2];
        strides[0] = stride;
        strides[1] = stride;
        final YuvImage image = new YuvImage(frameArr, ImageFormat.NV21, frameWidth, frameHeight, strides);
        // Encoding to JPEG at quality 100 and decoding it again is how the YUV data becomes an RGB
        // Bitmap here, at the cost of an encode and a decode per frame.
        image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, baos);
        //矩阵是用来设置图片的旋转度
        Matrix matrix = new Matrix();
        //设置图片的旋转角度
        matrix.postRotate(angle);
        //JPG数据
        byte[] byteArr = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Bitmap bm = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length);

        // Crops from (windowX, windowY) to the bottom-right corner, applies the rotation and
        // filters the result. For example, a 640x480 frame with window (40, 20) and angle 90 gives
        // a 600x460 crop, which comes back as a 460x600 bitmap.
        bitmap = Bitmap.createBitmap(bm, windowX, windowY, bm.getWidth() - windowX, bm.getHeight() - windowY, matrix, true);
        return bitmap;
    }

    /**
     * 把YU12（完全planar数据）转成YUV420SemiPlanar
     */
    private static void swapYU12toYUV420SemiPlanar(byte[] inByteArr, byte[] outByteArr, int frameWidth, int frameHeight, int stride, int padding, int pad2) {

        if (inByteArr.length < outByteArr.length) {
            return;
        }
        // ySize counts stride bytes per row, so the Y plane is copied with its row padding. Each
        // chroma plane is a quarter of that size.
        int ySize = stride * frameHeight;
        int fourSize = ySize / 4;
        System.arraycopy(inByteArr, 0, outByteArr, 0, ySize);// 拷贝Y数据

        // The input holds the U plane and then the V plane, while NV21 wants V and U interleaved.
        // With stride 4 and height 2, ySize is 8 and fourSize is 2, so out[8]=in[10],
        // out[9]=in[8], out[10]=in[11] and out[11]=in[9].
        for (int i = 0; i < fourSize; i++) {
            // VU
            outByteArr[ySize + (2 * i) + 0] = inByteArr[(ySize + fourSize) + i];
            outByteArr[ySize + (2 * i) + 1] = inByteArr[ySize + i];
        }
    }

    /**
     * 顺时针旋转270
     */
    public static byte[] rotateYUV420Degree270(byte[] src, int width, int height) {
        // Sizes assume a 4:2:0 layout: width*height Y bytes followed by half as many interleaved
        // chroma bytes. For 4x2 that is 8 plus 4 bytes.
        int y_size = width * height;
        int buffer_size = y_size * 3 / 2;
        byte[] tempArray = new byte[buffer_size];// 用于帧缓存
        int uvHeight = 0;
        if (width != 0 || height != 0) {
            uvHeight = height >> 1; // uvHeight = height / 2
        }
        // 旋转Y
        int i = 0;
        int k = 0;
        // Turns Y clockwise 90: source column j, read bottom to top, becomes output row j.
        for (int j = 0; j < width; j++) {
            k = (height - 1) * width;
            for (int x = 0; x < height; x++) {
                tempArray[i++] = src[k + j];
                k -= width;
            }
        }
        // Chroma is handled in byte pairs so each V/U pair stays together. For each even column m,
        // the bytes at m and m+1 are read from the bottom chroma row upward, which repeats the Y
        // turn at half resolution.
        for (int m = 0; m < width; m += 2) {
            k = y_size + (uvHeight - 1) * width;
            // 分别同时取出U、V
            for (int y = 0; y < uvHeight; y++) {
                tempArray[i++] = src[(k + m)];
                tempArray[i++] = src[(k + m) + 1];
                k -= width;
            }
        }
        // The 90-degree buffer is then turned 180. That step only reverses order, so the swapped
        // dimensions do not affect it.
        byte[] frameArr = rotateYUV420Degree180(tempArray, width, height);
        return frameArr;
    }

    /**
     * 顺时针旋转180
     */
    public static byte[] rotateYUV420Degree180(byte[] src, int width, int height) {
        int u_start = width * height;// u进入位置
        int buffer_size = u_start * 3 / 2;
        byte[] tempArray = new byte[buffer_size];// 用于帧缓存
        // Turning by 180 is a full reversal, so Y bytes are copied last to first. For 2x2, Y comes
        // out as src[3], src[2], src[1], src[0].
        int startPos = (height * width) - 1;
        int i = 0;
        for (int j = startPos; j >= 0; j--) {
            tempArray[i++] = src[j];
        }
        // Chroma pairs are taken from the end, but each pair keeps its internal order so V stays
        // before U. For 2x2 this is src[4] then src[5].
        for (int k = buffer_size - 1; k >= u_start; k -= 2) {
            tempArray[i++] = src[k - 1];
            tempArray[i++] = src[k];
        }
        return tempArray;
    }

    /**
     * 顺时针旋转90
     */
    public static byte[] rotateYUV420Degree90(byte[] src, int width, int height) {
        int y_size = width * height;
        int buffersize = y_size * 3 / 2;
        byte[] tempArray = new byte[buffersize];// 用于帧缓存
        // 先对y进行旋转
        int i = 0;
        // Output row m is source column m read from the bottom row up, so the result is height
        // wide and width tall.
        for (int m = 0; m < width; m++) {
            for (int j = height - 1; j >= 0; j--) {
                tempArray[i++] = src[j * width + m];
            }
        }

        int u_start = width * height;// u进入位置
        // Chroma is filled from the end of the buffer backwards. The rightmost column pair of the
        // top chroma row lands in the last two bytes, with the byte at m last and m-1 before it,
        // so each pair keeps its order.
        i = buffersize - 1;
        for (int m = width - 1; m > 0; m -= 2) {
            for (int n = 0; n < height / 2; n++) {
                tempArray[i--] = src[u_start + n * width + m];
                tempArray[i--] = src[u_start + n * width + m - 1];
            }
        }
        return tempArray;
    }

    /**
     * 镜像顺时针270
     */
    public static byte[] rotateYUVDegree270AndMirror(byte[] src, int width, int height) {
        int startPos = 0;
        byte[] tempArray = new byte[width * height * 3 / 2];
        int anglePos = 0;
        // The index reduces to (height-1-i)*width + j: output row width-1-j is source column j
        // read from bottom to top. For 2x2 the output starts src[3], src[1], then src[2], src[0].
        for (int j = width - 1; j >= 0; j--) {
            startPos = (height - 1) * width + j * 2;
            for (int i = 0; i < height; i++) {
                tempArray[anglePos++] = src[(startPos - i * width - j)];
            }
        }
        int bPos = width * height;
        // Chroma follows the same pattern at half height, using index (hSize-1-i)*width +
        // width*height + j. The byte at j-1 is emitted before the byte at j, so each pair keeps
        // its order. hSize truncates an odd height.
        for (int j = width - 1; j > 0; j -= 2) {
            int hSize = (int) (height * 0.5);
            startPos = (hSize - 1) * width + bPos + j * 2;
            for (int i = 0; i < hSize; i++) {
                tempArray[anglePos++] = src[(startPos - i * width - j) - 1];
                tempArray[anglePos++] = src[(startPos - i * width - j)];
            }
        }
        return tempArray;
    }

    /**
     * 设置摄像机预览角度
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // Each screen rotation constant maps to degrees; any other value leaves 0.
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


        int result = 0;
        // The front camera preview is mirrored, so its sum is negated. Orientation 270 with the
        // screen at 90 gives (360 - 0) % 360 = 0. For the back camera, orientation 90 with the
        // screen at 0 gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = ((360 - (info.orientation + degrees) % 360) % 360);
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);

    }

    // 获取logo存放目录
    public static String getLogoDir() {
        // Returns the msxf/pdf folder under the storage root, or an empty string when storage is
        // not mounted.
        if (FileUtils.isSDCardMounted()) {
            String photoDir = (Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "msxf" + File.separator + "pdf");
            return photoDir;
        }
        return "";

    }
    // 获取pdf的文件夹
    public static String getPdfDir(){
        if (FileUtils.isSDCardMounted()) {
            String pdfDir = (Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "msxf" + File.separator + "pdf");
            return pdfDir;
        }
        return "";
    }
    
}
