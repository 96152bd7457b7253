/*
 * Static wrappers that look up each endpoint in ChatConfig and hand it, with the caller's
 * parameters, to the OkHttpUtils singleton. Some methods first append a path or query to the
 * endpoint. None returns a value: results arrive only through the BaseCallback or
 * OnDownloadListener the caller passes in. The methods differ in which OkHttpUtils call they use:
 * posts with a map or a string body, form posts, form uploads with a file map, downloads, and one
 * GET.
 */
package com.pelnerex.ai.commonlib.api;

import android.content.Context;
import android.util.Log;

import com.pelnerex.ai.commonlib.ChatConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.StringUtil;

import java.io.File;
import java.util.HashMap;

public class ApiManager {
    /**
     * Both point overloads hit the same endpoint; this one sends a key/value map, and the next one
     * sends a prebuilt string body.
     */
    public static void point(Context context, HashMap<String, String> map, OkHttpUtils.BaseCallback callback){
        String pointUrl = ChatConfig.getPointUrl();
        OkHttpUtils.getInstance().post(context,pointUrl, map, callback);
    }

    public static void point(Context context, String postBody, OkHttpUtils.BaseCallback callback){
        String pointUrl = ChatConfig.getPointUrl();
        OkHttpUtils.getInstance().post(context,pointUrl,postBody, callback);
    }

    /**
     * OCR识别文字
     */
    public static void ocr(Context context, HashMap<String, String> map, HashMap<String, File> fileMap, OkHttpUtils.BaseCallback callback){
        String ocrUrl = ChatConfig.getOcrUrl();
        // Text fields go in map and the files to send go in fileMap; both reach formPostUploadFile
        // together.
        OkHttpUtils.getInstance().formPostUploadFile(context, ocrUrl, map, fileMap, callback);
    }

    /**
     * 取消拨打人工客服
     */
    public static void cancelCalling(Context context, HashMap<String, String> map, OkHttpUtils.BaseCallback callback){
        String pointUrl = ChatConfig.getCancelCallUrl();
        OkHttpUtils.getInstance().post(context,pointUrl, map, callback);
    }

    /**
     * 上传签名
     */
    public static void uploadSignatureImg(Context context, HashMap<String, String> map, OkHttpUtils.BaseCallback callback) {
        String pointUrl = ChatConfig.getUploadSignatureImg();
        OkHttpUtils.getInstance().formPost(context, pointUrl, map, callback);
    }

    public static void downloadAIFile(Context context, String url, String filePath, HashMap<String, String> map, OkHttpUtils.BaseCallback downLoadOcrTxt) {
        String ocrUrl = ChatConfig.getDowanloadOcrUrl();
        // Both the configured endpoint and the caller's url are passed through, and the result is
        // saved to filePath.
        OkHttpUtils.getInstance().formDownloadPost(context, ocrUrl,url, filePath ,map, downLoadOcrTxt);
    }

    public static void getProcess(Context context, String postBody, OkHttpUtils.BaseCallback callback) {
        String process = ChatConfig.getProcess();
        // Unlike most methods here, no Context is forwarded; this uses the context-free post
        // overload.
        OkHttpUtils.getInstance().post(process,postBody, callback);
    }

    //文字转语音
    public static void downTTS(String url, String fileDir, String fileName, OkHttpUtils.OnDownloadListener onDownloadListener){
        // The caller's url is treated as a path and joined directly after the base URL, so any
        // needed separator must already be part of one of the two strings.
        url = ChatConfig.getBaseUrl() + url;
        OkHttpUtils.getInstance().download(url, fileDir,fileName,onDownloadListener);
    }

    public static void download(String url, String fileDir, String fileName, OkHttpUtils.OnDownloadListener onDownloadListener){
        // Rewrites one fixed host prefix to another before downloading. Any other url is
        // downloaded unchanged.
        if (url.contains("http://10.193.199.24/")){
            url = url.replaceAll("http://10.193.199.24/","https://download.example/");
            Log.e("data","修改后的地址:" + url);
        }
        OkHttpUtils.getInstance().download(url, fileDir,fileName,onDownloadListener);
    }

    //音频GET
    public static void getTTS(Context context, HashMap<String, String> map,OkHttpUtils.BaseCallback baseCallback){
        // The query string is built by StringUtil.getPath from the map entries joined with "&",
        // and placed after a "?".
        String pointUrl = ChatConfig.getTTSGETUrl() +"?" + StringUtil.getPath(map,"&");
        OkHttpUtils.getInstance().get(context, pointUrl, baseCallback);
    }

    //音频POST
    public static void postTTS(Context context, HashMap<String, String> map,OkHttpUtils.BaseCallback baseCallback){
        String pointUrl = ChatConfig.getTTSPOSTUrl();
        // The same form upload call as ocr, but it passes no file map.
        OkHttpUtils.getInstance().formPostUploadFile(context, pointUrl, map, null, baseCallback);
    }

    public static void updateQuality(Context context, HashMap<String, String> map, OkHttpUtils.BaseCallback baseCallback){
        String pointUrl = ChatConfig.updateQuality();
        OkHttpUtils.getInstance().post(context, pointUrl, map, baseCallback);
    }

    /**
     * 视频时间轴
     */
    public static void videoMark(Context context, HashMap<String, String> map, OkHttpUtils.BaseCallback baseCallback){
        String pointUrl = ChatConfig.videoMark();
        OkHttpUtils.getInstance().post(context, pointUrl, map, baseCallback);
    }

    public static void getVideoMark(Context context, HashMap<String, String> map, OkHttpUtils.BaseCallback baseCallback){
        String pointUrl = ChatConfig.getVideoMark();
        OkHttpUtils.getInstance().post(context, pointUrl, map, baseCallback);
    }

    /**
     * 根据文件名下语音文件
     */
    public static void downTTSFile(Context context, String fileName, HashMap<String, String> map,String fileDir, String name, OkHttpUtils.OnDownloadListener onDownloadListener) {
        // The remote path is the TTS file endpoint plus "/" plus fileName, while name is the file
        // name used locally under fileDir.
        String url = ChatConfig.getTTSFile() + "/" + fileName;
        OkHttpUtils.getInstance().download(url, fileDir,name, onDownloadListener);
    }

    public static void getMerchantID(OkHttpUtils.BaseCallback baseCallback) {
        String merchentID = ChatConfig.getMerchentID();
        // Posts an empty body, so the endpoint alone identifies the request.
        OkHttpUtils.getInstance().post(merchentID,"", baseCallback);
    }

    public static void getMerchantID(String productID, OkHttpUtils.BaseCallback baseCallback) {
        // The productID string is used as the whole request URL, with an empty body.
        OkHttpUtils.getInstance().post(productID,"", baseCallback);
    }

    public static void getPorductInfo(String body,OkHttpUtils.BaseCallback baseCallback){
        // body is appended to the endpoint URL rather than sent as the request body, which stays
        // empty.
        String porductInfo = ChatConfig.getPorductInfo() + body;
        OkHttpUtils.getInstance().post(porductInfo,"", baseCallback);
    }
}
