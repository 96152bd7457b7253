/*
 * Runs a recorded video-call screen. It logs in to the chat service, enters a room, and then runs
 * identity and document checks in response to JSON chat commands. Local video frames are throttled
 * and handed to a detection pool, where face-in-frame, face comparison, ID card OCR and business
 * licence detection run according to shared boolean flags. Outcomes are written into ProcessInfo
 * records, posted by a log pool, and answered to the peer through a single-thread chat executor.
 * View changes made from background threads travel through ScheduleRunnable to a WeakHandler,
 * which calls handMessage on the main thread. Login must finish before initSDK builds the
 * detectors and runnables, and onDestroy clears the flags, shuts the executors down and releases
 * the detectors.
 */
package com.pelnerex.santilib.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.priladex.avd.Device;
import cn.priladex.avd.MScreen;
import cn.priladex.manager.bean.CommonBean;
import cn.priladex.manager.service.AVDManager;
import cn.priladex.manager.service.MeetingManager;
import cn.priladex.manager.view.T3VideoView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.ListUtil;
import com.pelnerex.ai.commonlib.utils.LogUtils;
import com.pelnerex.ai.commonlib.utils.PcmToWavUtil;
import com.pelnerex.ai.commonlib.utils.ScreenUtils;
import com.pelnerex.ai.commonlib.view.CommonDialog;
import com.pelnerex.ai.doublerecordapi.ErrorResult;
import com.pelnerex.ai.doublerecordapi.IChatEventHandler;
import com.pelnerex.ai.doublerecordapi.callback.IChatMessageCallback;
import com.pelnerex.ai.doublerecordapi.callback.IChatResultCallback;
import com.pelnerex.ai.doublerecordapi.callback.IChatRoomCallback;
import com.pelnerex.ai.doublerecordapi.callback.ILoginCallBack;
import com.pelnerex.ai.doublerecordapi.callback.IMediaDataCallback;
import com.pelnerex.ai.doublerecordapi.model.BaseModel;
import com.pelnerex.ai.doublerecordapi.model.MsxfChatResult;
import com.pelnerex.ai.doublerecordapi.model.ProcessInfo;
import com.pelnerex.ai.doublerecordapi.ui.activity.ChatBaseActivity;
import com.pelnerex.ai.commonlib.utils.Base64BitmapUtil;
import com.pelnerex.ai.doublerecordapi.utils.CustomInputFilter;
import com.pelnerex.ai.commonlib.utils.FileUtils;
import com.pelnerex.ai.commonlib.utils.SharedPreferencesUtils;
import com.pelnerex.ai.commonlib.utils.StringUtil;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.UIAction;
import com.pelnerex.ai.ocr.standard.detect.OCRDetection;
import com.pelnerex.ai.selfai.BLService;
import com.pelnerex.ai.selfai.Component;
import com.pelnerex.ai.selfai.factory.OCRFactory;
import com.pelnerex.ai.selfai.model.BusinessLicense;
import com.pelnerex.ai.selfai.model.DeteFaceInsideResult;
import com.pelnerex.ai.selfai.util.FileUtil;
import com.pelnerex.ai.selfai.util.ImageUtils;
import com.pelnerex.santilib.ChatManagerSDK;
import com.pelnerex.santilib.R;
import com.pelnerex.santilib.ui.adapter.ChatAdapter;
import com.pelnerex.santilib.ui.custom.MultiMaskView;
import com.pelnerex.santilib.util.DisplayMetricsHelper;
import com.pelnerex.santilib.util.LoopTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tee3.webrtc.ScaleScreenCapturer;

/**
 * The activity is passed as the last argument of enterRoom and is the click listener for every
 * button wired in initView, so SDK events and user taps all land on this one object and share its
 * fields.
 */
public class RecordVideoActivity extends ChatBaseActivity implements View.OnClickListener, IChatRoomCallback {

    public String TAG = RecordVideoActivity.class.getSimpleName();
    public static final int CHAT_TYPE = 0;
    public String mRoomID;
    public String mServerURI;
    public String mSecretKey;
    public String mAppId;
    public ListView mChatListView;
    public ChatAdapter mChatAdapter;

    public EditText mChatInputView;
    public View mChatRootView;

    public ConstraintLayout mTtsCl;
    public TextView mTtsTitle;
    public TextView mTtsContext;

    public FrameLayout mBigView;
    public FrameLayout mSmallView;

    public MyTouchListener mSmallTouchListener;
    public MyTouchListener mBigTouchListener;

    public ImageView mCameraView;

    /**
     * Real screen size in pixels, read in initView. The mask rectangles are derived from it, and
     * adjustRemoteVideo gives up without changing anything while either value is zero.
     */
    public int mScreenWidth;
    public int mScreenHeight;

    public boolean mIsLandScape;

    /**
     * The small view's layout-param size from the XML, captured once in initView so
     * adjustRemoteVideo can restore it after the compact sharing layout; a zero in either value
     * makes adjustRemoteVideo leave the small view as it is.
     */
    public int mLocalViewWidth;
    public int mLocalViewHeight;

    public TextView mTextTitle;

    public TextView mTextTitleTime;
    public RelativeLayout mTitleRl;

    public ImageView mSpeakerView;
    public ConstraintLayout mVoiceCl;
    public ImageView mVoiceView;

    public ImageView mSignResultView;
    public ImageView mTitleRightBtnView;
    public Button btnAudio,btnVideo,btnVideoRemote, btnLocalScreeSharing;
    /**
     * Starts true, and only switchVoicesModle sets it false; while it is true goneTitleBotton does
     * nothing, so the delayed MSG_GONE_TITLE from initView leaves the title bar in place.
     */
    public boolean isTtsModle = true;
    public Handler mHandler;
    public final int GONE_TITLE_MILLISECOND = 4000;
    /**
     * Message codes for mHandler, dispatched in handMessage; one Handler receives all of them, so
     * each value must stay distinct from the others and from MSG_HIDE_SIGN_RESULT.
     */
    public final int MSG_GONE_TITLE = 0;
    public final int MSG_TIME_TITLE = 1;
    public final int SHOW_MASK_VIEW = 3;
    public final int CLOSE_MASK_VIEW = 4;
    public final int CLOSE_TTS = 5;
    public final int SHOW_TTS = 6;
    public final int SHOW_DETECT_FACE_VIEW = 7;
    public final int CLOSE_DETECT_FACE_VIEW = 8;
    public final int MSG_PDF = 9;
    public final int SHOW_TOAST = 12;
    public final int SEND_MSG = 10;
    public final int SHOW_TOAST_AND_SEND_MSG = 11;
    public boolean isTitleShow;
    public boolean isLandScape = false;

    /**
     * Runs VideoRunale for each accepted local frame. Because the work queue is an unbounded
     * LinkedBlockingQueue, a ThreadPoolExecutor never grows past its 4 core threads, so extra
     * frames wait in the queue instead of creating new threads.
     */
    public ThreadPoolExecutor detectPoolExecutor = new ThreadPoolExecutor(4, 50, 5000,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * mLogService posts log records, mIdCardService handles ID card OCR results one at a time, and
     * mRTMService sends chat replies one at a time in submission order; onDestroy shuts each down
     * and sets it to null, which the null checks in the senders treat as "drop the request".
     */
    public ExecutorService mLogService = Executors.newFixedThreadPool(10),
            mIdCardService = Executors.newSingleThreadExecutor(),
            mRTMService = Executors.newSingleThreadExecutor();
    /**
     * Backs runScheduledService, which uses a zero delay; the OCR callback and IdCardRunable
     * schedule close requests here with 1000 ms and 2000 ms delays.
     */
    public ScheduledExecutorService mScheduledService = Executors.newScheduledThreadPool(20);

    public SimpleDateFormat formatter;
    /**
     * Set by the startSign command; it goes out as "sid" in the signature upload and as "signId"
     * in the SignOk reply, so both must refer to the same request.
     */
    public String mSignId;

    /**
     * Created from one OCRFactory in initSDK, so they stay null until login succeeds; the
     * detection methods null-check them, and onDestroy releases each one.
     */
    public Component.IOCRDetection mDetectIdCard;
    public OCRFactory mFactory;
    public Component.IBLService mBLService;
    public Component.IDetectFaceHelper mFaceHelper;

    public Button mPDfCloseBtn;
    /**
     * True from openPdf until closePdf; while it is set, taps on the big view, the share view and
     * the mask do not toggle the title and voice bars.
     */
    public boolean isOpenPDF = false;
    public PDFView mPdfView;

    public boolean isAudio = false, isVideo = false;
    /**
     * Countdown in seconds. openPdf sets it to 10, and each MSG_PDF lowers it by one; the close
     * button becomes clickable when it reaches 0.
     */
    public int mReadPdfSeconds;

    /**
     * mAIId holds the ccode of the running AI step. ocr sets it and startTelevise clears it. The
     * OCR callback uses card results only while it is YZ000008 or YZ000009 (front and back ID card
     * in ocr's mapping), and IdCardRunable closes the card mask at once when it is empty.
     */
    public String mAIId, mMerchantCode;

    // 身份证检测
    public int mDetectIdCardDelay = 800;
    /**
     * Time of the last detector begin call. startDetectIdCard skips frames within
     * mDetectIdCardDelay (800 ms) of it: with a begin at 1000 ms, a frame at 1500 ms is skipped
     * and one at 1800 ms is used.
     */
    public long mDectIdCardTimer = 0;
    /**
     * isDetectIdCard and isDetectIdCardBack let frames reach the front and back card detector;
     * isIdCardBack records which side the current step scans, so a failed read re-arms the right
     * flag; startDetectIdCard is passed to begin and is false only on the first begin after a step
     * starts or a read is cleared.
     */
    public boolean isDetectIdCard, isDetectIdCardBack, isIdCardBack,
            startDetectIdCard = false;
    /**
     * While isDetectIdCardFaceMatching is set, deteFaceInside replaces faceFeatures with the next
     * in-frame face so the card portrait has something to compare with. isDetectOtherFaceMatching
     * lets the next frame be compared against mFaceFloats; each comparison clears it, and
     * mOtherFaceTask sets it again every period.
     */
    public boolean isDetectIdCardFaceMatching, isDetectOtherFaceMatching;
    /**
     * Threshold passed to every compareFace call in this class, for both the ID card portrait and
     * the reference photo.
     */
    public double mSimilarity = 0.55;// 默认为0.55
    /**
     * mRomoteUserId starts as the intent's agentId (-1 when absent) and is replaced by the uid of
     * the first remote frame. The two delays are the periods in ms of mFaceInsideTask and
     * mOtherFaceTask once they are scheduled.
     */
    public int mRomoteUserId, mOtherFaceMatchingFailNum = 0, mOtherFaceMatchingFailNum2 = 0,
            mFaceInsideDelay = 2500, mOtherFaceMatchingDelay = 2500;
    /**
     * Per-outcome counters. checkLog flushes and resets some of them; the rest only accumulate for
     * the life of the screen.
     */
    public int mFaceDeletectFailNum = 0, mFaceDeletectSuccNum = 0, mFaceInsideFailNum
            = 0, mFaceInsideSuccNum = 0,
            mIdCardBackSuccNum = 0, mIdCardBackFailNum = 0,
            mIdCardFrantSuccNum = 0, mIdCardFaceSuccNum = 0, mIdCardNumSuccNum = 0, mIdCardFaceFailNum = 0,
            mIdCardNumFilaNum = 0, mIdCardFrontFailNum = 0;
    /**
     * Each java.util.Timer runs its tasks on its own background thread. A cancelled Timer rejects
     * any further schedule call, and a TimerTask can be scheduled only once, which is why repeated
     * globalAi scheduling sits inside a try block.
     */
    public Timer mIdCardViewTimer = new Timer(), mOtherFaceTimer = new Timer(), mFaceInsideTimer = new Timer();
    /**
     * Expected values. The name comes from shared preferences, and the number and validity come
     * from the intent; the OCR results are compared with them.
     */
    public String mIdCardUserName, mIdCardNumber, mIdCardValidity;
    /**
     * faceFeatures holds the face captured inside the frame by deteFaceInside, and
     * compareIdCardNumberAndFace compares the largest face on the card against it.
     */
    public float[] faceFeatures, otherFaceFeatures;
    /**
     * Counts are compared with the allowed value of 4 using greater-than, so a batch log goes out
     * on the fifth event. mFaceDetectionFailNum2 counts misses since the last in-frame hit and
     * triggers a prompt on every second one.
     */
    public int mFaceDetectionAllowFailNum = 4, mFaceDetectionSuccNum = 0, mFaceDetectionFailNum = 0, mFaceDetectionFailNum2 = 0,
            mFaceMatchingFailNum = 0, mFaceMatchingAllowFailNum = 4, mFaceMatchingAllowFailNum2 = 4;
    /**
     * The two codes are the keys addGlobalLog looks up in mGlobalProcessInfoMap, so they must
     * match the ccode values that globalAi stores. mFacePath is the reference photo path from the
     * intent.
     */
    public String mFaceInside = "YZ000007", mFaceMatching = "YZ000005", mFacePath;

    /**
     * Business licence scanning is armed by ocr (server type 3) and throttled to one detectBL call
     * per 500 ms using mDectBLCardTimer.
     */
    public boolean isDetectBLCard = false;
    public int mDetectBLCardDelay = 500;
    public long mDectBLCardTimer = 0;
    /**
     * Local frames that arrive within globalDelay (100 ms) of the last accepted one are dropped.
     * At 30 fps, frames are about 33 ms apart, so roughly one in three passes, about 10 per
     * second.
     */
    public long globalDelay = 100, globalDelayTime = 0;
    /**
     * Time of the last comparison pass in deteFace, which runs at most once every 500 ms.
     */
    public long detectFaceTime;
    /**
     * isFaceDetect is set by mFaceInsideTask and cleared by noFaceDetect on a miss, so at most one
     * miss is counted per timer period; a hit does not clear it. isRemoteVideo asks for the next
     * remote frame to be saved once.
     */
    public boolean isFaceDetect = false, isRemoteVideo = false;
    /**
     * Overlay with two rectangle slots. Slot 0 is the face frame (SHOW/CLOSE_DETECT_FACE_VIEW),
     * and slot 1 is the card frame (SHOW/CLOSE_MASK_VIEW).
     */
    public MultiMaskView mMaskView;
    /**
     * Card frame geometry from initView. On a 1080 x 2340 screen, the width is 0.8 x 1080 = 864,
     * the left edge is (1080 - 864) / 2 = 108, the height is 0.3 x 2340 = 702, and the top is 1170
     * + 150 = 1320.
     */
    public int mMVLeft;
    public int mMVTop;
    public int mMVWidth;
    public int mMVHeight;

    /**
     * Face frame geometry. For 1080 x 2340, the width is 864 and the left edge is 108; the height
     * is (int)(0.65 x 2340) / 2 = 760, plus 150, giving 910; initView finally sets the top to 150.
     */
    public int mMVLeft2;
    public int mMVTop2;
    public int mMVWidth2;
    public int mMVHeight2;
    /**
     * Offset, text size and icon size passed to showRectResult for both mask slots.
     */
    public int mMVTextTop = 60;
    public float mMVTextSize = 50;
    public int mMVImgWH = 60;
    public float mWScale = 0.8f, mHScale = 0.3f, mWScale2 = 0.8f, mHScale2 = 0.65f;

    /**
     * Maps a component ccode to its ProcessInfo. Filled by the globalAi command, or by testCMD
     * when the map is still empty; it is replaced as a whole on each globalAi, and addGlobalLog
     * posts only for codes present here.
     */
    public HashMap<String, ProcessInfo> mGlobalProcessInfoMap;
    public String mSerialNumber;

    public boolean mVoiceHasOpen = true;
    public int mStreamIndex = 0;

    /**
     * Set true on a change to landscape and false on a change to portrait; adjustRemoteVideo picks
     * its compact sharing layout or its full-screen layout from it.
     */
    public boolean mIsShowScreenSharing = false;
    public FrameLayout mShareView;


    /**
     * Backing array shared with ChatAdapter; addChatListInfo appends objects with content and
     * title keys, and the adapter is told to refresh afterwards.
     */
    public JSONArray mChatJsonLists = new JSONArray();

    /**
     * The current AI step. getProcessInfo both builds a fresh record and stores it here, so any
     * path that calls getProcessInfo replaces the step in progress.
     */
    public ProcessInfo mProcessInfo;
    /**
     * Position of the current node, taken from the latest startTelevise or globalAi command;
     * addGlobalLog stamps these values onto every global record it posts.
     */
    public int mNodeBid, mCorder, mNorder;

    public ByteBuffer byteBufferCapture = ByteBuffer.allocateDirect(3499200);

    /**
     * Working files live under a folder on external storage; ocr uploads localFilePath, and
     * onRemoteVideoDataCallback writes remoteFilePath.
     */
    public String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "msxf" + File.separator;
    public String localFilePath = rootPath + "local_video.jpg";
    public String remoteFilePath = rootPath + "remote_video.jpg";

    /**
     * The PCM file grows while isAudio is set, and the WAV file is produced from it by
     * PcmToWavUtil; both are deleted before each recording, so a recording starts from an empty
     * file.
     */
    public String audioPath = rootPath + "local_audio.pcm", audioWAVPath = rootPath + "local_audio.wav";
    /**
     * Copied from the latest audio callback received while recording and passed to PcmToWavUtil;
     * they stay 0 until such a callback arrives.
     */
    public int mChannelConfig, mSampleRate;
    public boolean mIsCompareIdCardFaceSuccess;
    /**
     * Stream index from the last onStreamSwitch callback.
     */
    public int mStreamIdx;

    /**
     * Cancels its own timer before closing the card mask, so mIdCardViewTimer accepts no further
     * tasks after this task has run once.
     */
    public TimerTask mIdCardViewTask = new TimerTask() {
        @Override
        public void run() {
            mIdCardViewTimer.cancel();
            runScheduledService(CLOSE_MASK_VIEW, 0, "", 0);
        }
    }, mOtherFaceTask = new TimerTask() {
        @Override
        public void run() {
            // isLandScape is set by adjustRemoteVideo during screen sharing and PDF reading; in
            // that state comparison stays off until the screen returns to portrait.
            if (!isLandScape) {
                isDetectOtherFaceMatching = true;
            }
        }
    }, mFaceInsideTask = new TimerTask() {
        @Override
        public void run() {
            // In portrait, this sets the check again for the next frame; in landscape, it hides
            // the face frame instead, so no in-frame prompt sits over the shared screen.
            if (!isLandScape) {
                isFaceDetect = true;
            } else {
                setFaceInsideView(View.GONE);
            }
        }
    };

    /**
     * Receives the result of each detectBL call. Each outcome updates mProcessInfo and posts a log
     * record.
     */
    public BLService.BLDetectListener blDetectListener = new BLService.BLDetectListener() {
        @Override
        public void onSuccess(final BusinessLicense blcard) {
            // A result that arrives after the step was disarmed or already succeeded is ignored;
            // disarming before logging also makes a second success callback a no-op.
            if (!isDetectBLCard) {
                return;
            }
            isDetectBLCard = false;
            mProcessInfo.setFailReason("成功");
            mProcessInfo.setResult(1);
            addAILog();
            // The toast goes through runOnUiThread so it is shown from the main thread whichever
            // thread delivers the result.
            RecordVideoActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(RecordVideoActivity.this, "营业执照识别成功：" + blcard.name + ", " + blcard.address + "," + blcard.Unicode, Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void onFailure(String result) {
            LogUtils.e("detectBL_onFailure", "result:" + result);
            if (mProcessInfo == null) {
                return;
            }
            // Each failure raises failTimes and re-arms scanning while the count is still below
            // allowFailTimes. With allowFailTimes 3, failures one and two re-arm and the third
            // stops; with getProcessInfo's default of -1, the first failure stops.
            mProcessInfo.setFailTimes(mProcessInfo.getFailTimes() + 1);
            mProcessInfo.setFailReason("失败");
            mProcessInfo.setResult(2);
            addAILog();
            if (mProcessInfo.getFailTimes() < mProcessInfo.getAllowFailTimes()) {
                // 失败继续拍摄
                isDetectBLCard = true;
            } else {
                isDetectBLCard = false;
            }
        }
    };

    /**
     * One instance is reused for every frame: setVideoInfo overwrites the field before each
     * execute, so a queued run reads the frame set most recently, not necessarily the one current
     * when it was queued.
     */
    private class VideoRunale implements Runnable {
        public IMediaDataCallback.VideoData videoData;

        private void setVideoInfo(final IMediaDataCallback.VideoData videoData) {
            this.videoData = videoData;
        }

        @Override
        public void run() {
            // Converts the frame's Y, U and V planes with their strides into a Bitmap; a null
            // result means the frame could not be converted, and the whole frame is skipped.
            Bitmap bitmap = FileUtils.videoFrameToBitmap(0, 0, videoData.getWidth(), videoData.getHeight(),
                    videoData.getRotation(), videoData.getBufferLength(), videoData.getData(), videoData.getyStride(), videoData.getuStride(), videoData.getvStride());
            if (bitmap == null) {
                return;
            }
            // RGBA bytes for the ID card detector, computed once here and passed along with the
            // bitmap.
            byte[] pixels = ImageUtils.getPixelsRgba(bitmap);
            if (isDetectIdCardFaceMatching || isDetectOtherFaceMatching || isFaceDetect) {
                // Face features and positions are computed once per frame and shared by the
                // in-frame check and the comparison, so the face model runs once even when both
                // checks are armed.
                ArrayList<Pair<float[], Rect>> pairs = mFaceHelper.getAllFaceFeaturesAndPos(bitmap, 4);
                if (isFaceDetect || isDetectIdCardFaceMatching) {
                    deteFaceInside(videoData, pairs);
                }
                if (isDetectOtherFaceMatching) {

                    deteFace(pairs);
                }

                // Cleared only after both consumers have used the list.
                if (pairs != null) {
                    pairs.clear();
                }
            }
            if (isDetectIdCard || isDetectIdCardBack) {
                startDetectIdCard(videoData, bitmap, pixels);
            }
            if (isDetectBLCard) {
                detectBlCard(bitmap);
            }
        }
    }

    /**
     * Fills a local test step from a fixed JSON string, with the given atomServiceBid and ctype 2,
     * and then sets up the two global face components if none exist yet. org.json accepts the
     * single-quoted keys and values used here. Reached only from the hidden btnVideo button.
     */
    private void testCMD(int atomServiceBid) {
        String str = "{'aiNode':{'allowFailTimes':100,'atomServiceBid':" + atomServiceBid
                + ",'customerSerialNumber':'-1','nodeBid':-1,'processBid':-1,'productBid':-1,'corder':-1,'ctype':2,'norder':-1,'content':'请签名'},'cmd':'ai','content':'','uid':'double_seat'}";

        // Old recordings are removed first, so a step that records audio starts from an empty
        // file.
        FileUtils.deleteFile(audioPath);
        FileUtils.deleteFile(audioWAVPath);

        try {
            JSONObject json = new JSONObject(str);
            JSONObject aiJson = json.optJSONObject("aiNode");
            if (aiJson != null) {
                mProcessInfo = getProcessInfo();
                mProcessInfo.setAtomServiceBid(aiJson.optInt("atomServiceBid"));
                mProcessInfo.setAllowFailTimes(aiJson.optInt("allowFailTimes"));
                mProcessInfo.setCustomerSerialNumber(aiJson.optString("customerSerialNumber", "-1"));
                mProcessInfo.setMerchantCode(aiJson.optString("merchantCode", "-1"));
                mProcessInfo.setNodeBid(aiJson.optInt("nodeBid", -1));
                mProcessInfo.setProcessBid(aiJson.optInt("processBid", -1));
                mProcessInfo.setProductBid(aiJson.optInt("productBid", -1));
                mProcessInfo.setNorder(aiJson.optInt("norder", -1));
                mProcessInfo.setCorder(aiJson.optInt("corder", -1));
                mProcessInfo.setCtype(aiJson.optInt("ctype", -1));
                mProcessInfo.setContent(aiJson.optString("content", "-1"));
                startOcrTimer();
            }
        } catch (JSONException e) {

            e.printStackTrace();

        }
        // Global components and their timers are set up at most once here; a map already filled by
        // globalAi is left untouched.
        if (mGlobalProcessInfoMap != null && mGlobalProcessInfoMap.size() > 0) {
            return;
        }
        String globaltr = "{'cmd':'globalAi','uid':'387396325seat','aiNode':{'componentg':[" +
                "{'ccode':'YZ000007','ctype':2,'cdesc':'','cname':'人脸在框检测','corder':-1,'cexecP':-1,'cid':'1006','frequency':-1},{'ccode':'YZ000005','ctype':2,'cdesc':'','cname':'人脸比对','crepeatC':-1,'corder':-1,'cexecP':-1,'cid':'1004','frequency':-1}" +
                "],'processBid':-1,'productBid':-1}}";
        try {
            JSONObject json = new JSONObject(globaltr);
            JSONObject aiJson = json.optJSONObject("aiNode");
            if (aiJson != null) {
                JSONArray jsonArray = aiJson.optJSONArray("componentg");
                if (jsonArray != null && jsonArray.length() > 0) {
                    ProcessInfo info;
                    mGlobalProcessInfoMap = new HashMap<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject gJson = jsonArray.getJSONObject(i);
                        if (gJson != null) {
                            info = new ProcessInfo();
                            String ccode = gJson.optString("ccode");
                            LogUtils.e(TAG, "原子服务Id：" + ccode);
                            info.setAtomServiceBid(-1);
                            info.setProcessBid(aiJson.optInt("processBid"));
                            info.setProductBid(aiJson.optInt("productBid"));
                            info.setCustomerSerialNumber(mSerialNumber);
                            info.setCorder(gJson.optInt("ccode", -1));
                            info.setCtype(gJson.optInt("ctype"));
                            info.setAllowFailTimes(gJson.optInt("crepeatC"));
                            info.setCorder(gJson.optInt("corder", -1));
                            info.setNorder(gJson.optInt("norder", -1));
                            info.setNodeBid(gJson.optInt("nodeBid", -1));
                            info.setMerchantCode(gJson.optString("merchantCode"));
                            info.setCcode(ccode);
                            mGlobalProcessInfoMap.put(ccode, info);
                            LogUtils.e(TAG, "原子服务Id2：" + ccode);
                            // YZ000007 arms face-in-frame at once and schedules re-arming after
                            // 2000 ms, then every 2500 ms; YZ000005 does the same for comparison
                            // with the reference photo.
                            if ("YZ000007".equals(ccode)) {
                                isFaceDetect = true;
                                mFaceInsideTimer.schedule(mFaceInsideTask, 2000, mFaceInsideDelay);
                            } else if ("YZ000005".equals(ccode)) {
                                isDetectOtherFaceMatching = true;
                                mOtherFaceTimer.schedule(mOtherFaceTask, 2000, mOtherFaceMatchingDelay);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    public MediaProjectionManager mediaProjectionManager;

    /**
     * Asks the system for screen-capture consent with request code 1, which onActivityResult
     * answers. In parallel, it decodes the reference photo on a new thread into mFaceFloats;
     * comparisons made before that thread finishes see null and count as failures.
     */
    private void startLocalScreenSharing() {
        mediaProjectionManager = (MediaProjectionManager) this.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 1);
        LogUtils.e(TAG, "mFaceBitmap:" + mFacePath);
        if (!TextUtils.isEmpty(mFacePath)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(mFacePath);
                        if (bitmap != null) {
                            mFaceFloats = mFaceHelper.getAllFaceFeatures(bitmap, 4);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "转换入参底图失败，" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    public boolean isPublishedScreen;

    /**
     * requestCode 1 is the capture request from startLocalScreenSharing. The work runs on the main
     * thread, where the toast shows and the engine is called.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                    case 1:
                        if (resultCode != RESULT_OK) {
                            Toast.makeText(RecordVideoActivity.this, "user denied sharing",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Set before publishing, so the first onPublishScreenNotify can label
                            // the new window once.
                            isPublishedScreen = true;
                            if (MeetingManager.getInstance().isMeetingInit()) {
                                setScreenBitrate();
                                MeetingManager.getInstance().getMVideo().sendScreenIntent(data);
                            }
                            MeetingManager.getInstance().getScreen().publishedScreens(MScreen.ScreenResolution.SCREEN_720P,15,false);
                            // Waits 1500 ms on the main looper after publishing, then publishes a
                            // scale zone covering the full display, for example 0,0 to 1080,2340
                            // on that screen.
                            LoopTask.delayTask(Looper.getMainLooper(), 1500, new LoopTask.Task() {
                                @Override
                                public void onTask() {
                                    DisplayMetrics displayMetrics = DisplayMetricsHelper.getDisplayMetrics(RecordVideoActivity.this);
                                    MeetingManager.getInstance().getScreen()
                                            .publishScaleScreen(new ScaleScreenCapturer.ScaleZone(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels));
                                }
                            });
                        }
                        break;
                }
            }
        });
    }
    /**
     * 设置屏幕分享的码率
     */
    public void setScreenBitrate() {

        AVDManager.getInstance().setMScreenListener(new MScreen.Listener() {
            @Override
            public void onScreenStatusNotify(Device.DeviceStatus status, String from_id) {
                LogUtils.i("qqq", "MScreenListener->onScreenStatusNotify-> fromId:"+ from_id);
            }

            @Override
            public void onScreenDataNotify(int stamp, String data, String fromId) {
                LogUtils.i("qqq", "MScreenListener->onScreenDataNotify-> fromId:"+ fromId+"--description:" + data);

            }

            @Override
            public void onPublishScreenNotify(MScreen.ScreenWindow window) {
                LogUtils.i("qqq", "MScreenListener->onPublishScreenNotify-> screen:"+ window.getId()+"--description:" + window.getDescription());
                // Only the first publish after consent is tagged with the client-screen name;
                // clearing the flag keeps later notifications from relabelling.
                if (isPublishedScreen) {
                    MeetingManager.getInstance().getScreen().updateScreenData(window.getId(), 0, "{\"video_name\":\"client-screen\"}");
                    isPublishedScreen = false;
                }
                MeetingManager.getInstance().getMVideo().setVideoBitrate(window.getId(), 2000000, 2500000);
            }

            @Override
            public void onUnpublishScreenNotify(MScreen.ScreenWindow window) {
                LogUtils.i("qqq", "MScreenListener->onUnpublishScreenNotify-> screen:"+ window.getId()+"--description:" + window.getDescription());

            }

            @Override
            public void onSubscribeResult(int error, String peerId) {
                LogUtils.i("qqq", "MScreenListener->onSubscribeResult-> fromId:"+ peerId);

            }

            @Override
            public void onUnsubscribeResult(int error, String peerId) {
                LogUtils.i("qqq", "MScreenListener->onUnsubscribeResult-> fromId:"+ peerId);

            }
        });
    }

    private void stopLocalScreenSharing() {
        MeetingManager.getInstance().getScreen().unpublishedScreens();
    }

    public CommonDialog mComDialog;

    /**
     * Caches CommonDialog.getInstance() in mComDialog; the dialog listeners call destory on this
     * cached reference, so getComDialog must run before a listener can fire.
     */
    private CommonDialog getComDialog() {
        if (mComDialog == null) {
            mComDialog = CommonDialog.getInstance();
        }
        return mComDialog;
    }

    /**
     * VISIBLE draws the red face frame with a prompt; any other value closes slot 0. Both go
     * through runScheduledService, so this is safe to call from detection threads.
     */
    private void setFaceInsideView(int visibility) {
        if (visibility == View.VISIBLE) {
            runScheduledService(SHOW_DETECT_FACE_VIEW, Color.RED, "请保持人脸在框内", 0);
        } else {
            runScheduledService(CLOSE_DETECT_FACE_VIEW, 0, "", 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the display awake while visible; onStop clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        UIAction.setFullScreenOn(getWindow());
    }

    @Override
    public void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UIAction.setFullScreenOff(getWindow());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_record_video);
        // The handler must exist before initView, because initView posts MSG_TIME_TITLE and
        // MSG_GONE_TITLE; init then starts the login that leads to initSDK.
        mHandler = new WeakHandler(this);
        initView();
        init();
    }

    private void initView() {
        Intent intent = getIntent();
        mScreenWidth = UIAction.getScreenRealWidth(this);
        mScreenHeight = UIAction.getScreenRealHeigh(this);
        // Face frame: 80 percent of the width and half of 65 percent of the height plus 150,
        // centred horizontally. Its top is overwritten with 150 after initCanvas.
        mMVWidth2 = (int) (mWScale2 * mScreenWidth);
        mMVHeight2 = (int) (mHScale2 * mScreenHeight) / 2;
        mMVHeight2 += 150;
        mMVLeft2 = (mScreenWidth - mMVWidth2) / 2;
        mMVTop2 = mMVLeft2;

        mMVWidth = (int) (mWScale * mScreenWidth);
        mMVHeight = (int) (mHScale * mScreenHeight);
        mMVLeft = (mScreenWidth - mMVWidth) / 2;
        // Card frame sits 150 px below the vertical middle of the screen.
        mMVTop = mScreenHeight / 2 + 150;

        mMaskView = (MultiMaskView) findViewById(R.id.maskView);
        mMaskView.initCanvas(mScreenWidth, mScreenHeight);
        mMVTop2 = 150;
        mTextTitle = (TextView) findViewById(R.id.sdk_title_text);
        String title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title))
            title = getString(R.string.sdk_record_title);
        mTextTitle.setText(title);
        mTextTitleTime = (TextView) findViewById(R.id.sdk_title_time);

        ScreenUtils.getStatusBarHeight(this);
        (findViewById(R.id.sdk_title_left_img_btn)).setOnClickListener(this);
        (findViewById(R.id.sdk_title_right_line)).setOnClickListener(this);
        mTitleRightBtnView = findViewById(R.id.sdk_title_right_img);
        mCameraView = findViewById(R.id.sdk_switch_view);
        mCameraView.setOnClickListener(this);
        mSignResultView = findViewById(R.id.sdk_sign_result_view);
        //小窗口视频渲染
        mSmallView = findViewById(R.id.sdk_small_view);
        mSmallTouchListener = new MyTouchListener(this);
        mSmallView.setOnTouchListener(mSmallTouchListener);

        //大窗口视频渲染
        mBigView = findViewById(R.id.sdk_big_view);
        mBigTouchListener = new MyTouchListener(this);
        mBigView.setOnTouchListener(mBigTouchListener);
        mBigView.setOnClickListener(this);

        mVoiceView = findViewById(R.id.sdk_voice_view);
        mVoiceView.setOnClickListener(this);

        mSpeakerView = findViewById(R.id.sdk_switch_audio_view);
        mSpeakerView.setOnClickListener(this);

        mTtsCl = findViewById(R.id.sdk_tts);
        mVoiceCl = findViewById(R.id.sdk_void_cl);
        mTitleRl = findViewById(R.id.sdk_title_Rl);
        mTtsTitle = findViewById(R.id.sdk_tts_title);
        mTtsContext = findViewById(R.id.sdk_tts_context);
        mTtsContext.setMovementMethod(ScrollingMovementMethod.getInstance());

        mChatRootView = findViewById(R.id.sdk_chat_root_view);
        mChatInputView = findViewById(R.id.sdk_edit_view);
        mChatInputView.setFilters(new InputFilter[]{new CustomInputFilter(this)});
        (findViewById(R.id.sdk_send_view)).setOnClickListener(this);
        mChatListView = findViewById(R.id.sdk_list_view);
        mChatAdapter = new ChatAdapter(this, mChatJsonLists);
        mChatListView.setAdapter(mChatAdapter);
        // Saved so adjustRemoteVideo can put the small view back to its XML size after the compact
        // sharing layout.
        if (mSmallView.getLayoutParams() != null) {
            mLocalViewWidth = mSmallView.getLayoutParams().width;
            mLocalViewHeight = mSmallView.getLayoutParams().height;
        }

        // Lays out the views for portrait before any stream arrives.
        adjustRemoteVideo(false);
        isTitleShow = true;
        // Starts the once-per-second clock and asks for the title to hide after 4000 ms; the hide
        // only happens in voice mode.
        mHandler.sendEmptyMessage(MSG_TIME_TITLE);
        mHandler.sendEmptyMessageDelayed(MSG_GONE_TITLE, GONE_TITLE_MILLISECOND);


        mRoomID = intent.getStringExtra("roomId");
        mAppId = intent.getStringExtra("appId");
        mSecretKey = intent.getStringExtra("secretKey");
        mServerURI = intent.getStringExtra("serverURI");
        // Default -1 until onFirstRemoteVideoFrame replaces it with the real uid.
        mRomoteUserId = intent.getIntExtra("agentId", -1);
        mSerialNumber = intent.getStringExtra("serialNumber");
        mFacePath = intent.getStringExtra("facePath");
        // The expected name comes from shared preferences, while the card number and validity come
        // from the intent.
        mIdCardUserName = (String) SharedPreferencesUtils.get(this, "user_name");
        mIdCardNumber = intent.getStringExtra("idcardNumber");
        mIdCardValidity = intent.getStringExtra("idcardValidity");
        mMerchantCode = intent.getStringExtra("merchantCode");
        mShareView = findViewById(R.id.sdk_remote_share_view);
        mShareView.setOnClickListener(this);
        btnAudio = findViewById(R.id.btnAudio);
        btnVideo = findViewById(R.id.btnVideo);
        btnVideoRemote = findViewById(R.id.btnVideoRemote);
        btnLocalScreeSharing = findViewById(R.id.btnLocalScreeSharing);
        btnAudio.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        btnVideoRemote.setOnClickListener(this);
        btnLocalScreeSharing.setOnClickListener(this);
        mMaskView.setOnClickListener(this);
        // The test buttons are hidden, so their onClick branches run only if these views are made
        // visible.
        btnAudio.setVisibility(View.GONE);
        btnVideo.setVisibility(View.GONE);
        btnVideoRemote.setVisibility(View.GONE);
        btnLocalScreeSharing.setVisibility(View.GONE);

        mPdfView = findViewById(R.id.pdfView);
        mPDfCloseBtn = findViewById(R.id.btn_close_pdf);
        mPDfCloseBtn.setOnClickListener(this);
    }

    /**
     * Builds the login model. A non-empty server URI or secret key from the intent is used and
     * also written to the static CommonBean fields; an empty one falls back to whatever CommonBean
     * already holds. initSDK runs only on login success, and onError does nothing.
     */
    private void init() {
        BaseModel baseModel = new BaseModel();
        baseModel.setAppId(mAppId);

        CommonBean.accessKey = mAppId;
        baseModel.setAccessKey(CommonBean.accessKey);
        baseModel.setStrUserId(mSerialNumber);
        if (!TextUtils.isEmpty(mServerURI)) {
            baseModel.setServerURI(mServerURI);
            CommonBean.serverURI = mServerURI;
        } else {
            baseModel.setServerURI(CommonBean.serverURI);
        }
        if (!TextUtils.isEmpty(mSecretKey)) {
            baseModel.setSecretKey(mSecretKey);
            CommonBean.secretKey = mSecretKey;
        } else {
            baseModel.setSecretKey(CommonBean.secretKey);
        }
        // 开始登录
        LogUtils.e(TAG, "开始登录RTM");
        ChatManagerSDK.getInstance().startLogin(getApplicationContext(), baseModel, new ILoginCallBack() {

            @Override
            public void onLoginSuccess(int code) {
                LogUtils.e(TAG, "登录RTM成功");
                initSDK();
            }

            @Override
            public void onError(MsxfChatResult msxfChatResult) {
            }

            @Override
            public void onRecordCompleted(MsxfChatResult msxfRecordResult) {

            }
        });
    }

    /**
     * Order matters. The runnables created here are the gates that sendMsg, addAILog,
     * runScheduledService and the frame callback test, so nothing is queued before this runs;
     * enterRoom comes last, after every callback is registered.
     */
    private void initSDK() {
        LogUtils.e(TAG, "initScreenSharing");
        initScreenSharing();
        LogUtils.e(TAG, "registerChatEventHandler");
        ChatManagerSDK.getInstance().registerChatEventHandler(new IChatEventHandler() {

            @Override
            public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
                super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
                mRomoteUserId = uid;
                LogUtils.e("onFirstRemoteVideoFrame", "远程用户Id：" + uid);
            }

            @Override
            public void onRoomSuccess(String roomId, int uid, int elapsed) {
                super.onRoomSuccess(roomId, uid, elapsed);
                LogUtils.e(TAG, "进入房间成功");
                // Once in the room, both media callbacks are switched on, then screen capture is
                // requested and the reference photo is loaded.
                ChatManagerSDK.getInstance().setAudioAndVideoCallbackEnable(true, true);
                startLocalScreenSharing();
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                super.onUserOffline(uid, reason);
                Toast.makeText(RecordVideoActivity.this, "用户离线", Toast.LENGTH_SHORT).show();
            }
        });
        LogUtils.e(TAG, "BLService");
        mFactory = new OCRFactory();
        mBLService = mFactory.createBLService();
        mDetectIdCard = mFactory.createOCRDetection();
        mFaceHelper = mFactory.createDetectFaceHelper();
        mBLService.init(RecordVideoActivity.this, "7D8BB6A705F68CF78B22.lic");
        LogUtils.e(TAG, "OCRDetection");
        mVideoRunbale = new VideoRunale();
        mIdCardRunable = new IdCardRunable();
        mLogRunnable = new LogRunnable();
        mScheduleRunnable = new ScheduleRunnable();
        mRTMRunable = new RTMRunnable();
        // Receives each ID card read. An empty result re-arms the side being scanned; a non-empty
        // one is handed to IdCardRunable on the single-thread id card executor.
        mDetectIdCard.init(RecordVideoActivity.this, false, 4f, new OCRDetection.CallBack() {
            @Override
            public void ocrDetStatusChange(OCRDetection.Status status, Bitmap bmp, String result,
                                           Rect r) {
                LogUtils.e("ocrDetStatusChange", "status:" + status + ",");
                if (result != null) {
                    LogUtils.e("ocrDetStatusChange", "result:" + result.toString() + ", 入参：mIdCardValidity：" +
                            mIdCardValidity + ",mIdCardNumber:" + mIdCardNumber);
                }
                // When the current step is not a front or back ID card step, any result only
                // closes the card mask after 1000 ms.
                if (!"YZ000008".equals(mAIId) && !"YZ000009".equals(mAIId)) {
                    if (mScheduleRunnable == null || mScheduledService == null) {
                        return;
                    }
                    ScheduleRunnable request = new ScheduleRunnable();
                    request.sendResult(CLOSE_MASK_VIEW);
                    mScheduledService.schedule(request, 1000, TimeUnit.MILLISECONDS);
                    return;
                }
                if (mIdCardRunable == null || mIdCardService == null) {
                    return;
                }
                // Nothing was read, so the detector is stopped and the same side is armed again;
                // startDetectIdCard false makes the next begin call behave like the first of a
                // step.
                if (TextUtils.isEmpty(result)) {
                    if (mDetectIdCard != null) {
                        mDetectIdCard.stop();
                    }
                    startDetectIdCard = false;
                    if (isIdCardBack) {
                        isDetectIdCardBack = true;
                    } else {
                        isDetectIdCard = true;
                    }
                } else {
                    IdCardData idCardData = new IdCardData();
                    // The second comma-separated field is used: for "A,B" that is B, stored as the
                    // validity while scanning the back and as the ID number otherwise.
                    String [] strs = result.split(",");
                    if (strs != null && strs.length > 0) {
                        if (isDetectIdCardBack) {
                            idCardData.validity = strs[1];
                        } else {
                            idCardData.idNumber = strs[1];
                        }
                    }
                    // The same runnable instance is refilled for each result; the single-thread
                    // executor runs those results one after another.
                    mIdCardRunable.setIdCardInfo(status, bmp, idCardData, r);
                    mIdCardService.execute(mIdCardRunable);
                }
            }

        });
        LogUtils.e(TAG, "faceHelper");
        mFaceHelper.init(this, 40, 4);
        LogUtils.e(TAG, "registerChatMessageCallbackEvent");
        // Dispatches peer commands by their cmd field. Each branch returns, and an unknown cmd or
        // malformed JSON is ignored.
        ChatManagerSDK.getInstance().registerChatMessageCallbackEvent(new IChatMessageCallback() {
            @Override
            public void onMessageReceived(String fromId, String message) {
                LogUtils.e(TAG, "onMessageReceived peerId:" + fromId + ",msg:" + message);
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(message);
                    String cmd = json.optString("cmd");
                    // Ends remote screen sharing: back to portrait, closes the share view, and
                    // turns both media callbacks on again.
                    if ("screenStop".equals(cmd)) {
                        UIAction.setPortrait(RecordVideoActivity.this);
                        ChatManagerSDK.getInstance().closeScreenSharingView();
                        ChatManagerSDK.getInstance().setAudioAndVideoCallbackEnable(true, true);
                        mShareView.setVisibility(View.GONE);
                        return;
                    }
                    // Starts remote screen sharing: the second media callback is switched off
                    // while the share view shows the stream of the given uid.
                    if ("screenStart".equals(cmd)) {
                        ChatManagerSDK.getInstance().setAudioAndVideoCallbackEnable(true, false);
                        UIAction.setLandscape(RecordVideoActivity.this);
                        mShareView.setVisibility(View.VISIBLE);
                        ChatManagerSDK.getInstance().setScreenSharingView(json.optInt("uid"), mShareView);
                        return;
                    }
                    // A new narration node. Pending counters are flushed by checkLog before the ID
                    // card state is cancelled, and mAIId is cleared first so late OCR results are
                    // not treated as part of an ID card step.
                    if ("startTelevise".equals(cmd)) {
                        mAIId = "";
                        checkLog();
                        cancelAI();
                        ChatManagerSDK.getInstance().destorySignView();
                        mFaceInsideFailNum = 0;
                        mFaceInsideSuccNum = 0;
                        mNorder = json.optInt("norder", -1);
                        mNodeBid = json.optInt("nodeBid", -1);
                        mCorder = json.optInt("corder", -1);
                        UIAction.setPortrait(RecordVideoActivity.this);
                        ChatManagerSDK.getInstance().setAudioAndVideoCallbackEnable(true, true);
                        switchTTS(View.VISIBLE, json.optString("content"));
                        return;
                    }
                    if ("stopTelevise".equals(cmd)) {
                        switchTTS(View.GONE, json.optString("content"));
                        return;
                    }
                    if ("startSign".equals(cmd)) {
                        mSignId = json.optString("signId");
                        showSignatureDialog();
                        return;
                    }
                    if ("suspend".equals(cmd)) {
                        String logo = json.optString("logo");
                        downloadLogo(logo);
                        return;
                    }

                    if ("resume".equals(cmd)) {
                        return;
                    }
                    if ("previewDoc".equals(cmd)) {
                        downloadPDF(json.optString("fileUrl"));
                        return;
                    }
                    // An AI step. Old audio is removed, then the step is parsed (jsonToObject
                    // defaults allowFailTimes to 50) and started through startOcrTimer.
                    if ("ai".equals(cmd)) {
                        FileUtils.deleteFile(audioPath);
                        FileUtils.deleteFile(audioWAVPath);
                        mProcessInfo = jsonToObject(json.optJSONObject("aiNode"));
                        if (mProcessInfo != null) {
                            startOcrTimer();
                        }
                        return;
                    }
                    // Global components run alongside the steps. The map is rebuilt for each
                    // command, node positions come from the aiNode level and also update mNorder,
                    // mNodeBid and mCorder, and the merchant code falls back to the intent value.
                    if ("globalAi".equals(cmd)) {
                        JSONObject aiJson = json.optJSONObject("aiNode");
                        if (aiJson == null) {
                            return;
                        }
                        JSONArray jsonArray = aiJson.optJSONArray("componentg");
                        if (jsonArray == null || jsonArray.length() <= 0) {
                            return;
                        }
                        mGlobalProcessInfoMap = new HashMap<>();
                        ProcessInfo info;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject gJson = jsonArray.getJSONObject(i);
                            if (gJson == null) {
                                continue;
                            }
                            info = new ProcessInfo();
                            String ccode = gJson.optString("ccode");
                            info.setCcode(ccode);
                            info.setAtomServiceBid(gJson.optInt("cid", -1));
                            info.setCustomerSerialNumber(mSerialNumber);
                            info.setCtype(gJson.optInt("ctype", -1));
                            info.setAllowFailTimes(gJson.optInt("crepeatC", -1));
                            info.setProcessBid(aiJson.optInt("processBid", -1));
                            info.setProductBid(aiJson.optInt("productBid", -1));
                            mNorder = aiJson.optInt("norder", -1);
                            mNodeBid = aiJson.optInt("nodeBid", -1);
                            mCorder = aiJson.optInt("corder", -1);
                            info.setCorder(mCorder);
                            info.setNorder(mNorder);
                            info.setNodeBid(mNodeBid);
                            info.setMerchantCode(aiJson.optString("merchantCode",mMerchantCode));
                            mGlobalProcessInfoMap.put(ccode, info);
                            LogUtils.e(TAG, "globalAi:" + ccode);
                            // A second globalAi command would reschedule the same TimerTask, which
                            // Timer rejects with IllegalStateException; the catch logs it so the
                            // remaining components are still processed.
                            try {
                                if ("YZ000007".equals(ccode)) {
                                    isFaceDetect = true;
                                    if (mFaceInsideTimer != null && mFaceInsideTask != null) {
                                        mFaceInsideTimer.schedule(mFaceInsideTask, 5000, mFaceInsideDelay);
                                    }
                                } else if ("YZ000005".equals(ccode)) {
                                    isDetectOtherFaceMatching = true;
                                    if (mOtherFaceTimer != null && mOtherFaceTask != null) {
                                        mOtherFaceTimer.schedule(mOtherFaceTask, 5000,
                                                mOtherFaceMatchingDelay);
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.e(TAG, "Timer:" + e.getMessage());
                            }
                        }
                        return;
                    }
                    if ("stopApp".equals(cmd)) {
                        endCall();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        LogUtils.e(TAG, "registerMediaCallbackEvent");
        ChatManagerSDK.getInstance().registerMediaCallbackEvent(new IMediaDataCallback() {
            @Override
            public void onLocalVideoDataCallback(VideoData videoData) {
                // Frame throttle: e.g. with the last accepted frame at 1000 ms, frames before 1100
                // ms return here without any work.
                if (System.currentTimeMillis() < globalDelay + globalDelayTime) {
                    return;
                }
                globalDelayTime = System.currentTimeMillis();
                // Frames are queued for detection only while at least one check is armed, so idle
                // frames are never converted.
                if (isDetectIdCard || isDetectIdCardBack
                        || isDetectBLCard || isDetectIdCardFaceMatching ||
                        isDetectOtherFaceMatching || isFaceDetect) {
                    if (mVideoRunbale == null || detectPoolExecutor == null) {
                        return;
                    }
                    mVideoRunbale.setVideoInfo(videoData);
                    detectPoolExecutor.execute(mVideoRunbale);
                }
            }

            @Override
            public void onRemoteVideoDataCallback(VideoData videoData) {
                // One-shot request from btnVideoRemote: the flag is cleared before writing, so
                // only one remote frame is saved per tap.
                if (isRemoteVideo) {
                    isRemoteVideo = false;
                    FileUtils.videoFrameToImage(remoteFilePath, videoData.getWidth(), videoData.getHeight(), videoData.getRotation(), videoData.getBufferLength(), videoData.getData(), videoData.getyStride(), videoData.getuStride(), videoData.getvStride());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RecordVideoActivity.this, "抓取远程图片：" + remoteFilePath, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onLocalAudioDataCallback(IMediaDataCallback.AudioData audioData) {
                // While recording, each PCM chunk is appended. The first write creates the file
                // and later writes open it in append mode; the stream is closed after every chunk.
                if (isAudio) {
                    mChannelConfig = audioData.getChannels();
                    mSampleRate = audioData.getSampleRate();
                    try {
                        File file = new File(audioPath);
                        FileOutputStream fos;
                        if (!file.exists()) {
                            file.createNewFile(); //如果文件不存在，则创建文件，写入的数据会覆盖文件中的内容
                            fos = new FileOutputStream(file);
                        } else {
                            fos = new FileOutputStream(file, true);//追加新打开的输出流会写到旧时文件的末尾
                        }
                        fos.write(audioData.getData());
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRemoteAudioDataCallback(IMediaDataCallback.AudioData audioData) {

            }
        });
        LogUtils.e(TAG, "开始进入房间");
        ChatManagerSDK.getInstance().enterRoom(this, null, mRoomID, mSmallView, mBigView, true, this);
    }

    /**
     * Returns null for a null node, otherwise a record from getProcessInfo (which also replaces
     * mProcessInfo) with missing fields set to -1, allowFailTimes set to 50 and ccode set to an
     * empty string.
     */
    private ProcessInfo jsonToObject(JSONObject aiJson) {
        ProcessInfo info = null;
        if (aiJson != null) {
            info = getProcessInfo();
            info.setAtomServiceBid(aiJson.optInt("atomServiceBid", -1));
            info.setAllowFailTimes(aiJson.optInt("allowFailTimes", 50));
            info.setCustomerSerialNumber(aiJson.optString("customerSerialNumber", "-1"));
            info.setMerchantCode(aiJson.optString("merchantCode", "-1"));
            info.setNodeBid(aiJson.optInt("nodeBid", -1));
            info.setProcessBid(aiJson.optInt("processBid", -1));
            info.setProductBid(aiJson.optInt("productBid", -1));
            info.setNorder(aiJson.optInt("norder", -1));
            info.setCorder(aiJson.optInt("corder", -1));
            info.setCtype(aiJson.optInt("ctype", -1));
            info.setContent(aiJson.optString("content"));
            info.setCcode(aiJson.optString("ccode"));
        }
        return info;
    }

    /**
     * Disarms the front, back and card-face checks and closes the card mask; face-in-frame and
     * comparison with the reference photo keep running.
     */
    private void cancelAI() {
        isDetectIdCardFaceMatching = false;
        isDetectIdCard = false;
        startDetectIdCard = true;
        isDetectIdCardBack = false;
        runScheduledService(CLOSE_MASK_VIEW, 0, "", 0);

    }

    /**
     * Posts counts from 1 to 4 that did not reach a batch log yet, each as one global record
     * carrying that count; counts of 0 or above 4 are not posted here. Every counter is reset
     * afterwards, e.g. three in-frame misses post one failure record with 3.
     */
    private void checkLog() {
        if (mFaceDeletectFailNum > 0 && mFaceDeletectFailNum <= mFaceDetectionAllowFailNum) {
            addGlobalLog(mFaceMatching, 2, "人脸比对失败", mFaceDeletectFailNum, mFaceDeletectFailNum);
        }
        mFaceDeletectFailNum = 0;
        if (mFaceDeletectSuccNum > 0 && mFaceDeletectSuccNum <= mFaceDetectionAllowFailNum) {
            addGlobalLog(mFaceMatching, 1, "人脸比对成功", mFaceDeletectSuccNum, mFaceDeletectSuccNum);
        }
        mFaceDeletectSuccNum = 0;
        if (mFaceDetectionFailNum > 0 && mFaceDetectionFailNum <= mFaceDetectionAllowFailNum) {
            addGlobalLog(mFaceInside, 2, "人脸在框检测失败", mFaceDetectionFailNum, mFaceDetectionFailNum);
        }
        mFaceDetectionFailNum = 0;
        if (mFaceDetectionSuccNum > 0 && mFaceDetectionSuccNum <= mFaceDetectionAllowFailNum) {
            addGlobalLog(mFaceInside, 1, "人脸在框检测成功", mFaceDetectionSuccNum, mFaceDetectionSuccNum);
        }
        mFaceDetectionSuccNum = 0;
    }

    /**
     * A new RTMRunnable is used for each message; mRTMRunable only serves as a gate that is
     * non-null between initSDK and onDestroy.
     */
    private void sendMsg(String msg) {
        if (mRTMRunable == null || mRTMService == null) {
            return;
        }
        RTMRunnable request = new RTMRunnable();
        request.setMsg(msg);
        mRTMService.execute(request);
    }

    /**
     * Runs on the id card executor. Returns unless the front scan is armed, and disarms it at once
     * so only one comparison runs per read.
     */
    private void compareIdCardNumberAndFace(String name, final String idCardNumber, final Bitmap bitmap) {
        if (!isDetectIdCard) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The card snapshot is saved on a separate thread so file I/O does not delay the
                // comparison.
                FileUtil.saveImg(bitmap, FileUtils.getSDCardRoot() + "/msxf/idcard/compare_idcard.jpg");
            }
        }).start();
        isDetectIdCard = false;

        // Compares the largest face on the card with the face captured in the frame. A missing
        // face or a mismatch re-arms both the card-face capture and the front scan, and logs
        // result 2 with failTimes 1.
        Pair<float[], Rect> maxFaceFeatures = mFaceHelper.getMaxFaceFeaturesAndPos(bitmap, true);
        mIsCompareIdCardFaceSuccess = false;
        if (maxFaceFeatures != null) {
            mIsCompareIdCardFaceSuccess = mFaceHelper.compareFace(maxFaceFeatures.component1(),
                    faceFeatures, mSimilarity);
            if (!mIsCompareIdCardFaceSuccess) {
                isDetectIdCardFaceMatching = true;
                mIdCardFaceFailNum++;
                stopIdCard(false, 2, 1, "身份证人脸比对失败");
                isDetectIdCard = true;
                return;
            }
            mIdCardFaceSuccNum++;
            addAILog(1, "身份证人脸比对成功", 1);
            LogUtils.e(TAG, "ocrDetStatusChange:" + mProcessInfo.getFailReason());
            // The ID number check runs only after the portrait matches; a number match marks the
            // step successful, and a mismatch re-arms the front scan.
            if (mIdCardNumber.equals(idCardNumber)) {
                LogUtils.e(TAG, "ocrDetStatusChange:身份证号比对成功");
                mIdCardNumSuccNum++;
                mIdCardFrantSuccNum++;
                String reason = name + "人像面";
                if (mProcessInfo != null) {
                    mProcessInfo.setFailTimes(1);
                    mProcessInfo.setUploadTimes(1);
                    mProcessInfo.setResult(1);
                }
                stopIdCard(true, reason + "识别成功");
            } else {
                mIdCardNumFilaNum++;
                stopIdCard(false, 2, 1, "身份证号比对失败");
                isDetectIdCard = true;
                LogUtils.e(TAG, "ocrDetStatusChange:" + mProcessInfo.getFailReason());
            }
        } else {
            isDetectIdCardFaceMatching = true;
            mIdCardFaceFailNum++;
            isDetectIdCard = true;
            stopIdCard(false, 2, 1, "身份证人脸比对失败");
        }
    }

    /**
     * Throttled to one begin call per 800 ms. The first argument is false only on the first call
     * of a step; the flag is then set true until a read result clears it.
     */
    private void startDetectIdCard(IMediaDataCallback.VideoData videoData, Bitmap bitmap, byte[] pixelsRate) {

        if (System.currentTimeMillis() < mDetectIdCardDelay + mDectIdCardTimer) {
            return;
        }
        mDectIdCardTimer = System.currentTimeMillis();
        mDetectIdCard.begin(startDetectIdCard, !isDetectIdCardBack, mDetectIdCardDelay, bitmap, pixelsRate, 10000);
        startDetectIdCard = true;
    }

    private void detectBlCard(Bitmap bitmap) {
        if (System.currentTimeMillis() < mDetectBLCardDelay + mDectBLCardTimer) {
            return;
        }
        mDectBLCardTimer = System.currentTimeMillis();
        if (mBLService == null) {
            return;
        }
        mBLService.detectBL(bitmap, blDetectListener);
    }

    /**
     * Builds the allowed region in video-frame coordinates. The local values shadow the mask
     * fields of the same names. For a width of 720, the height is 468 and the top is 360 - 234 =
     * 126, so the rect spans 0,0 to 720,594.
     */
    private void deteFaceInside(IMediaDataCallback.VideoData videoData, ArrayList<Pair<float[], Rect>> pairs) {

        if (mFaceHelper == null) {
            return;
        }
        try {
            if (pairs != null && pairs.size() > 0) {
                int mMVHeight2 = (int) (videoData.getWidth() * mHScale2);
                int mMVWidth2 = videoData.getWidth();
                int mMVTop2 = videoData.getWidth() / 2 - mMVHeight2 / 2;
                Rect rect = new Rect();
                rect.top = 0;
                rect.left = 0;
                rect.right = mMVWidth2;
                rect.bottom = mMVTop2 + mMVHeight2;
                DeteFaceInsideResult result = mFaceHelper.checkDeteFaceInside(rect, pairs);
                if (result != null && result.isInside()) {
                    // The face is kept when the card-face step asks for a new one or when none has
                    // been captured yet.
                    if (isDetectIdCardFaceMatching || faceFeatures == null) {
                        isDetectIdCardFaceMatching = false;
                        faceFeatures = result.getFaceFeatures();
                    }
                    // A hit resets the miss streak. Successes post a batch log on the fifth: hits
                    // one to four only count, and the fifth posts 5 and resets.
                    mFaceDetectionFailNum2 = 0;
                    mFaceDetectionSuccNum++;
                    if (mFaceDetectionSuccNum > mFaceDetectionAllowFailNum) {
                        addGlobalLog(mFaceInside, 1, "人脸在框检测成功", mFaceDetectionSuccNum, mFaceDetectionSuccNum);
                        this.mFaceDetectionSuccNum = 0;
                    }
                    setFaceInsideView(View.GONE);
                } else {
                    noFaceDetect();
                }
            } else {
                noFaceDetect();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "deteFaceInside:" + e.getMessage());
        }
    }

    /**
     * Counts a miss only while armed and then disarms until mFaceInsideTask re-arms, so at most
     * one miss is counted per 2500 ms period. With five misses in a row, prompts go out after the
     * second and fourth, and a failure record with count 5 is posted on the fifth.
     */
    private void noFaceDetect() {
        if (isFaceDetect) {
            isFaceDetect = false;
            setFaceInsideView(View.VISIBLE);
            mFaceDetectionFailNum++;
            mFaceDetectionFailNum2++;
            if (mFaceDetectionFailNum2 > 1) {
                mFaceDetectionFailNum2 = 0;
                sendMsg("请提示用户人脸保持在框内");
            }
            if (mFaceDetectionFailNum > mFaceDetectionAllowFailNum) {
                mFaceInsideFailNum += 1;
                addGlobalLog(mFaceInside, 2, "人脸在框检测失败", mFaceDetectionFailNum, mFaceDetectionFailNum);
                mFaceDetectionFailNum = 0;
            }
        }
    }

    /**
     * Number of faces in the frame being compared. A successful comparison sets it to 0, which
     * ends the loop in deteFace early.
     */
    public int pairsLen;
    /**
     * Failed comparisons in the current frame; when it equals pairsLen, every face in the frame
     * failed and one prompt is sent to the peer.
     */
    public int detectErrorNum = 0;

    /**
     * Compares each face in the frame against the reference photo, at most once every 500 ms. E.g.
     * with three faces where the second matches, the first counts as a failure and the loop stops
     * after the second.
     */
    private void deteFace(ArrayList<Pair<float[], Rect>> pairs) {
        if (System.currentTimeMillis() < detectFaceTime + 500) {
            return;
        }
        detectFaceTime = System.currentTimeMillis();
        if (mFaceHelper == null) {
            return;
        }
        try {
            pairsLen = pairs == null ? 0 : pairs.size();
            if (pairsLen > 0 && isDetectOtherFaceMatching) {
                float[] feature;
                // 比对成功时会把 pairsLen 置 0，从而结束循环
                for (int i = 0, len = pairsLen; i < len && pairsLen != 0; i++) {
                    feature = pairs.get(i).component1();
                    detectOtherFaceMatching(feature);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "deteFace:" + e.getMessage());
        }
    }

    /**
     * Reference photo features, filled by the thread in startLocalScreenSharing; while null, every
     * comparison counts as a failure.
     */
    public float[] mFaceFloats;

    /**
     * Disarms comparison right away; mOtherFaceTask arms it again on its next period. Failures
     * post a batch record when the count goes above 4, and successes post one on the fifth.
     */
    private void detectOtherFaceMatching(final float[] feature) {
        isDetectOtherFaceMatching = false;
        if (mFaceFloats == null || feature == null) {
            mOtherFaceMatchingFailNum++;
            if (mOtherFaceMatchingFailNum > mFaceMatchingAllowFailNum) {
                addGlobalLog(mFaceMatching, 2, "未检测到人脸", mOtherFaceMatchingFailNum, mOtherFaceMatchingFailNum);
                mOtherFaceMatchingFailNum = 0;
            }
            return;
        }
        boolean bCompare = mFaceHelper.compareFace(feature, mFaceFloats, mSimilarity);
        if (!bCompare) {
            mOtherFaceMatchingFailNum++;
            detectErrorNum++;
            if (pairsLen == detectErrorNum) {
                detectErrorNum = 0;
                sendMsg("请提示用户人脸比对失败");
            }
            if (mOtherFaceMatchingFailNum > mFaceMatchingAllowFailNum) {
                mFaceDeletectFailNum += 1;
                addGlobalLog(mFaceMatching, 2, "人脸比对失败", mOtherFaceMatchingFailNum, mOtherFaceMatchingFailNum);
                mOtherFaceMatchingFailNum = 0;
            }
        } else {
            mFaceDeletectSuccNum++;
            pairsLen = 0;
            detectErrorNum = 0;
            if (mFaceDeletectSuccNum > mFaceMatchingAllowFailNum) {
                addGlobalLog(mFaceMatching, 1, "人脸比对成功", mFaceDeletectSuccNum, mFaceDeletectSuccNum);
                this.mFaceDeletectSuccNum = 0;
            }
        }
    }

    @Override
    public void ChatLinkCloseListening() {
        // Finishes the activity 500 ms later through the handler.
        unnormalFinish();
    }

    @Override
    public void videoFinish() {
    }

    @Override
    public void sendChatMsgUI(String result, final String title) {
        addChatListInfo(result, title);
    }

    public final String F_SIGN_IMAGE_PATH = FileUtils.getSDCardRoot() + "/msxf/signature.jpg";

    @Override
    public void showSignatureDialog() {
        ChatManagerSDK.getInstance().showSignatureDialog(this, F_SIGN_IMAGE_PATH, 0, 0);
    }

    public static final long SIGN_RESULT_DELAY_TIME = 3000L;
    public static final int MSG_HIDE_SIGN_RESULT = 1111;

    /**
     * Shows the signature for 3000 ms and turns both media callbacks on again, which undoes the
     * signature step's switch-off. It then uploads the image as a base64 JPEG data URL; a code of
     * 200 sends SignOk with the stored file details, and anything else shows the upload-failed
     * toast.
     */
    @Override
    public void onSignatureDone(Bitmap signatureBitmap) {
        if (mSignResultView != null) {
            mSignResultView.setVisibility(View.VISIBLE);
            mSignResultView.setImageBitmap(signatureBitmap);
        }
        ChatManagerSDK.getInstance().setAudioAndVideoCallbackEnable(true, true);
        HashMap<String, String> parms = new HashMap<>();
        parms.put("base64Code", "data:image/jpeg;base64," + Base64BitmapUtil.bitmapToBase64(signatureBitmap));
        parms.put("customerSerialNumber", mSerialNumber);
        parms.put("sid", mSignId);
        parms.put("type", "signature");
        LogUtils.e(TAG, "onSignatureDone 开始上传签名");
        ApiManager.uploadSignatureImg(this, parms, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e(TAG, "uploadSignatureImg onSuccess," + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (200 == jsonObject.optInt("code")) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("cmd", "SignOk");
                        map.put("signId", mSignId);
                        map.put("url", jsonObject.optJSONObject("data").optString("filePath"));
                        map.put("fileUrl", jsonObject.optJSONObject("data").optString("fileUrl"));
                        map.put("fileId", jsonObject.optJSONObject("data").optString("fileId"));
                        String repForm = new Gson().toJson(map);
                        sendMsg(repForm);
                    } else {
                        uploadSignatureError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadSignatureError();
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtils.e(TAG, "uploadSignatureImg fail," + e.getMessage());
                uploadSignatureError();
            }
        });
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_SIGN_RESULT, SIGN_RESULT_DELAY_TIME);
    }

    /**
     * Upload callbacks can arrive off the main thread, so the toast is posted with runOnUiThread.
     */
    private void uploadSignatureError() {
        RecordVideoActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RecordVideoActivity.this, "上传签名失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void setLandscape() {
        ChatManagerSDK.getInstance().setLandscape(this);
    }

    @Override
    public void setPortrait() {
        ChatManagerSDK.getInstance().setPortrait(this);
    }

    @Override
    public void micropOpened() {
        mVoiceView.setImageResource(R.drawable.sdk_ico_voice_open);
    }

    @Override
    public void micropClosed() {
        mVoiceView.setImageResource(R.drawable.sdk_ico_voice_close);
    }

    @Override
    public void onStreamSwitch(int index) {
        mStreamIdx = index;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The icon is set to the state the microphone is about to enter, then the SDK call toggles
        // it.
        if (id == R.id.sdk_voice_view) {
            if (ChatManagerSDK.getInstance().isVoiceHasOpen()) {
                mVoiceView.setImageResource(R.drawable.sdk_ico_voice_close);
                ChatManagerSDK.getInstance().closeLocalMicrop();
            } else {
                mVoiceView.setImageResource(R.drawable.sdk_ico_voice_open);
                ChatManagerSDK.getInstance().openLocalMicrop();
            }
        } else if (id == R.id.sdk_switch_audio_view) {
            // The icon is chosen from the hands-free state before the toggle, so it shows the
            // state the speaker will be in afterwards.
            if (MeetingManager.getInstance().isHandFree()) {
                mSpeakerView.setImageResource(R.drawable.sdk_ico_speaker_close);
            } else {
                mSpeakerView.setImageResource(R.drawable.sdk_ico_speaker);
            }
            MeetingManager.getInstance().openCloseSpeaker();
        } else if (id == R.id.sdk_switch_view) {
            if (MeetingManager.getInstance().isFrontCamera()) {
                mCameraView.setImageResource(R.drawable.sdk_ico_switch_camera_back);
            } else {
                mCameraView.setImageResource(R.drawable.sdk_ico_switch_camera);
            }
            ChatManagerSDK.getInstance().switchCamera();
        } else if (id == R.id.sdk_title_left_img_btn) {
            showAlertDialog();
        } else if (id == R.id.sdk_send_view) {
            if (mChatInputView == null)
                return;
            final String textStr = mChatInputView.getText().toString().trim();
            if (!StringUtil.isNullOrEmpty(textStr)) {
                ChatManagerSDK.getInstance().sendChatMsg(textStr);
                mChatInputView.setText("");
            } else {
                UIAction.makeToast(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.sdk_title_right_line) {
            showAlertDialog();
        } else if (id == R.id.sdk_big_view || id == R.id.sdk_remote_share_view || id == R.id.maskView) {
            if (isOpenPDF) {
                // 阅读PDF时无需监听
            } else {

                if (mVoiceCl.getVisibility() == View.VISIBLE) {
                    mVoiceCl.setVisibility(View.GONE);
                    mTitleRl.setVisibility(View.GONE);
                } else {
                    mVoiceCl.setVisibility(View.VISIBLE);
                    mTitleRl.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.btnVideo) {
            testCMD(1010);
        } else if (id == R.id.btnVideoRemote) {
            isRemoteVideo = true;
        } else if (id == R.id.btn_close_pdf) {
            closePdf();
        } else if (id == R.id.btnAudio) {
            // The toast shows the label read before the change, i.e. the action just taken.
            // Stopping converts the PCM file to WAV with the last sample rate and channel count
            // and then calls ocr.
            String title = btnAudio.getText().toString();
            if (isAudio) {
                btnAudio.setText("开始录音");
                isAudio = false;
                audioWAVPath = audioPath.replace(".pcm", ".wav");
                new PcmToWavUtil(mSampleRate, mChannelConfig, AudioFormat.ENCODING_PCM_16BIT).copyWaveFile(audioPath, audioWAVPath);
                ocr();
            } else {
                FileUtils.deleteFile(audioPath);
                FileUtils.deleteFile(audioWAVPath);
                isAudio = true;
                btnAudio.setText("结束录音");
            }
            Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.btnLocalScreeSharing) {
            // The peer is told first, and local sharing starts or stops only from the success
            // callback; the button label and selected state switch immediately.
            if (!btnLocalScreeSharing.isSelected()) {
                btnLocalScreeSharing.setSelected(true);
                btnLocalScreeSharing.setText("停止本地屏幕分享");
                ChatManagerSDK.getInstance().sendChatMsg("{'cmd':'screenStart',uid:'123'}", new IChatResultCallback() {
                    @Override
                    public void onSuccess(String s) {
                        startLocalScreenSharing();
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {

                    }
                });
            } else {
                ChatManagerSDK.getInstance().sendChatMsg("{'cmd':'screenStop',uid:'0'}", new IChatResultCallback() {
                    @Override
                    public void onSuccess(String s) {
                        stopLocalScreenSharing();
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {

                    }
                });
                btnLocalScreeSharing.setText("启动本地屏幕分享");
                btnLocalScreeSharing.setSelected(false);
            }
        }

    }

    /**
     * Re-posts itself every 1000 ms, so the clock runs until onDestroy clears the handler; the
     * pattern shows a two-digit year.
     */
    private void setTitleTime() {
        if (formatter == null) {
            formatter = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
        }
        mTextTitleTime.setText(formatter.format(new Date()));
        mHandler.sendEmptyMessageDelayed(MSG_TIME_TITLE, 1000);
    }

    /**
     * Appends to the array shared with ChatAdapter, then refreshes the adapter and scrolls to the
     * last row through runOnUiThread.
     */
    private void addChatListInfo(String result, final String title) {
        JSONObject json = new JSONObject();
        try {
            json.put("content", result);
            json.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mChatJsonLists.put(json);
        if (mChatRootView != null) {
            if (mChatRootView.getVisibility() != View.VISIBLE) {
                mChatRootView.setVisibility(View.VISIBLE);
                mTitleRightBtnView.setImageResource(R.drawable.sdk_ico_chat_hide);
            }
        }
        if (mChatListView != null) {
            if (mChatListView.getVisibility() != View.VISIBLE)
                mChatListView.setVisibility(View.VISIBLE);
        }
        // These calls run after the checks above, so the chat root and the list end hidden after
        // every message.
        mChatRootView.setVisibility(View.GONE);
        mChatListView.setVisibility(View.GONE);
        if (mChatAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mChatAdapter.notifyDataSetChanged();
                    mChatListView.smoothScrollToPosition(mChatAdapter.getCount() - 1);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not close the screen directly; it opens the exit dialog.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            showAlertDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Flushes pending counters and stops media callbacks, then shows a one-button dialog where
     * either callback finishes the activity. If showing the dialog throws, a toast is shown and
     * the activity finishes anyway.
     */
    private void endCall() {
        checkLog();
        ChatManagerSDK.getInstance().setAudioAndVideoCallbackEnable(false, false);
        try {
            getComDialog();
            CommonDialog.getInstance().showSingleDialog(this, "通话结束", "确定", new CommonDialog.ConfirmListener() {
                @Override
                public void OnConfirmListener() {
                    mComDialog.destory();
                    finish();
                }

                @Override
                public void OnCancelListener() {
                    mComDialog.destory();
                    finish();
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "通话结束", Toast.LENGTH_LONG).show();
            finish();
            LogUtils.e(TAG, "showSingleDialog err:" + e.getMessage());
        }
    }

    /**
     * In the listener wiring, the confirm callback only dismisses the dialog, while the cancel
     * callback flushes counters and finishes; which button label triggers which depends on
     * CommonDialog.
     */
    private void showAlertDialog() {
        getComDialog().showDialog(this, getString(R.string.sdk_confirm_exit), "", "取消", "确定",
                getResources().getColor(R.color.left_color), getResources().getColor(R.color.right_color), new CommonDialog.ConfirmListener() {
                    @Override
                    public void OnConfirmListener() {
                        mComDialog.destory();
                    }

                    @Override
                    public void OnCancelListener() {
                        mComDialog.destory();
                        checkLog();
                        finish();
                    }
                });
    }

    /**
     * 调整远端视频尺寸，如果分享屏幕，视频画面切换到小屏，如果退出分享，恢复大屏视频
     */
    private void adjustRemoteVideo(boolean isScreenStream) {
        // Sets isLandScape from the argument; the timer tasks read that flag to decide whether
        // face checks may run.
        isLandScape = isScreenStream;
        if (!mIsShowScreenSharing) {
            // 退出分享
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBigView.getLayoutParams();
            if (mScreenWidth == 0 || mScreenHeight == 0 || layoutParams == null) {
                return;
            }
            if (isScreenStream) {
                int temp = layoutParams.height;
                layoutParams.width = layoutParams.height;
                layoutParams.height = temp;
            } else {
                layoutParams.width = mScreenWidth;
                layoutParams.height = mScreenHeight;
            }
            layoutParams.setMargins(0, 0, 0, 0);
            mBigView.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSmallView.getLayoutParams();
            if (mLocalViewWidth == 0 || mLocalViewHeight == 0 || lp == null) {
                return;
            }
            lp.width = mLocalViewWidth;
            lp.height = mLocalViewHeight;
            // The small view is right-aligned 180 px from the top: on a 1080 px screen a 300 px
            // view gets a left margin of 780.
            lp.setMargins(mScreenWidth - lp.width, 180, 0, 0);
            mSmallView.setLayoutParams(lp);

        } else {
            //进入分享
            if (!isLandScape) {
                return;
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSmallView.getLayoutParams();
            if (mLocalViewWidth == 0 || mLocalViewHeight == 0 || lp == null) {
                return;
            }
            // In the sharing layout, both views become 110 dp squares (330 px at a density of 3).
            // The small view's right margin of w + 130 and the big view's right margin of 120
            // leave 10 px between them when both are aligned right.
            int w = ScreenUtils.dip2px(this, 110);
            lp.width = w;
            lp.height = w;
            lp.setMargins(0, 0, w + 120 + 10, 0);
            LogUtils.e("adjustRemoteVideo", "sw:" + mScreenWidth + ",lw:" + w);
            mSmallView.setLayoutParams(lp);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBigView.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = w;
            layoutParams.setMargins(0, 0, 120, 0);
            layoutParams.gravity = Gravity.RIGHT;
            mBigView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides both mask frames, swaps which container shows which stream, and applies
        // the compact layout; portrait swaps back and restores full size.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            mMaskView.dissmissFloatRec(0);
            mMaskView.dissmissFloatRec(1);
            ChatManagerSDK.getInstance().switchStreamView(this, mBigView, mSmallView, false);
            mIsShowScreenSharing = true;
            adjustRemoteVideo(true);
            ChatManagerSDK.getInstance().setCameraDisplayOrientation();
            goneTitleBotton();

        } else {
            mIsShowScreenSharing = false;
            ChatManagerSDK.getInstance().switchStreamView(this, mSmallView, mBigView, true);
            adjustRemoteVideo(false);
            ChatManagerSDK.getInstance().setCameraDisplayOrientation();
            showTitleBotton();
        }
        mIsLandScape = !mIsLandScape;
    }

    private void unnormalFinish() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // After a restart, the remote device is reopened onto the small view.
        ChatManagerSDK.getInstance().reOpenRemoteDevice(this, mSmallView);
    }

    /**
     * Holds the activity weakly, so delayed messages such as the once-per-second clock do not keep
     * a destroyed activity alive; after it is collected, messages are ignored.
     */
    private static class WeakHandler extends Handler {
        public final WeakReference<RecordVideoActivity> mActivity;

        public WeakHandler(RecordVideoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                return;
            }
            mActivity.get().handMessage(msg);
        }
    }

    private void handMessage(Message msg) {
        switch (msg.what) {
            case MSG_GONE_TITLE:
                goneTitleBotton();
                break;
            case MSG_TIME_TITLE:
                setTitleTime();
                break;
            case SHOW_MASK_VIEW:
                // arg2 above 0 also draws the red card frame in slot 1 (startIdCard passes 2);
                // stopIdCard passes 0, so only the coloured result text changes.
                if (msg.arg2 > 0) {
                    mMaskView.showFloatRectBySize(1, 0, Color.RED, mMVLeft, mMVTop,
                            mMVWidth, mMVHeight, 10);
                }
                if (msg.obj != null) {
                    mMaskView.showRectResult(1, msg.arg1, -1, mMVImgWH,
                            mMVImgWH, msg.obj.toString(), -1, mMVTextSize, mMVTextTop);
                }
                break;
            case CLOSE_MASK_VIEW:
                mMaskView.dissmissFloatRec(1);
                break;
            case CLOSE_TTS:
                switchTTS(View.GONE, "");
                // 无break，继续执行PDF倒计时
            case MSG_PDF:
                // openPdf sets 10 and posts the first MSG_PDF after 1 s, which shows "9s"; the
                // tenth tick reaches 0 and enables the button. When no PDF is open, the value is 0
                // or less, so a CLOSE_TTS fall-through drops it below 0 and neither branch runs.
                mReadPdfSeconds--;
                if (mReadPdfSeconds > 0) {
                    mPDfCloseBtn.setText(mReadPdfSeconds + "s");
                    mHandler.sendEmptyMessageDelayed(MSG_PDF, 1000);
                } else if (mReadPdfSeconds == 0) {
                    mPDfCloseBtn.setClickable(true);
                    mPDfCloseBtn.setText("结束阅读");
                }
                break;
            case SHOW_TTS:
                break;
            case SHOW_DETECT_FACE_VIEW:
                mMaskView.showFloatRectBySize(0, 0, Color.RED, mMVLeft2, mMVTop2, mMVWidth2, mMVHeight2, 10);
                if (msg.obj != null) {
                    mMaskView.showRectResult(0, Color.RED, -1, mMVImgWH, mMVImgWH,
                            msg.obj.toString(), -1, mMVTextSize, mMVTextTop);
                }
                break;
            case CLOSE_DETECT_FACE_VIEW:
                mMaskView.dissmissFloatRec(0);
                break;
            // Shows the text as a toast, sends the same text to the peer, and hides the narration
            // panel.
            case SHOW_TOAST_AND_SEND_MSG:
                if (msg.obj != null) {
                    String rpMsg = msg.obj.toString();
                    Toast.makeText(this, rpMsg, Toast.LENGTH_SHORT).show();
                    sendMsg(rpMsg);
                }
                switchTTS(View.GONE, "");
                break;
            case MSG_HIDE_SIGN_RESULT:
                if (mSignResultView != null) {
                    mSignResultView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The title is cleared because asr uses it for its countdown and for its status text.
     */
    private void switchTTS(int visibility, String content) {
        mTtsCl.setVisibility(visibility);
        mTtsContext.setText(content);
        mTtsTitle.setText("");
    }

    /**
     * Narration mode cancels a pending auto-hide; voice mode schedules a new one 4000 ms out.
     */
    private void switchTtsModle() {
        mHandler.removeMessages(MSG_GONE_TITLE);
        isTtsModle = true;
        if (isTitleShow) {
            mTtsCl.setVisibility(View.VISIBLE);
            mVoiceCl.setVisibility(View.GONE);
        }
    }

    private void switchVoicesModle() {
        isTtsModle = false;
        if (isTitleShow) {
            mTtsCl.setVisibility(View.GONE);
            mVoiceCl.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(MSG_GONE_TITLE, GONE_TITLE_MILLISECOND);
        }
    }

    /**
     * Does nothing while the chat root is visible. In voice mode, it also shows the voice bar and
     * schedules a hide after 4000 ms.
     */
    private void showTitleBotton() {
        if (mChatRootView.getVisibility() == View.VISIBLE)
            return;
        if (!isTitleShow) {
            mTitleRl.setVisibility(View.VISIBLE);
            isTitleShow = true;
            if (!isTtsModle) {
                mVoiceCl.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(MSG_GONE_TITLE, GONE_TITLE_MILLISECOND);
            }
        }
    }

    /**
     * Acts only in voice mode and only while the title is showing, and cancels any further pending
     * hide.
     */
    private void goneTitleBotton() {
        if (mChatRootView.getVisibility() == View.VISIBLE)
            return;
        if (!isTtsModle) {
            if (isTitleShow) {
                mVoiceCl.setVisibility(View.GONE);
                mTitleRl.setVisibility(View.GONE);
                isTitleShow = false;
                mHandler.removeMessages(MSG_GONE_TITLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPdfView != null) {
            mPdfView.recycle();
            mPdfView = null;
        }
        // Flags are cleared first so frames still arriving stop queueing detection work before the
        // executors go away.
        isDetectIdCard = false;
        isDetectIdCardBack = false;
        isDetectBLCard = false;
        isDetectIdCardFaceMatching = false;
        isDetectOtherFaceMatching = false;
        isFaceDetect = false;
        ChatManagerSDK.getInstance().setAudioAndVideoCallbackEnable(false, false);
        // shutdownNow interrupts running tasks, while the log pool uses shutdown so queued log
        // posts still run. Setting the fields to null makes sendMsg, addAILog and
        // runScheduledService return early from then on.
        detectPoolExecutor.shutdownNow();
        detectPoolExecutor = null;
        mIdCardService.shutdownNow();
        mIdCardService = null;
        mLogService.shutdown();
        mLogService = null;
        mScheduledService.shutdownNow();
        mScheduledService = null;
        mRTMService.shutdownNow();
        mRTMService = null;
        mRTMRunable = null;
        mIdCardViewThread = null;
        mLogRunnable = null;
        mScheduleRunnable = null;
        mVideoRunbale = null;
        mIdCardRunable = null;
        try {
            stopLocalScreenSharing();
        } catch (Exception e) {

        }
        ChatManagerSDK.getInstance().hungupAndFinish();
        LogUtils.e(TAG, "mSSClient");
        LogUtils.e(TAG, "detectIdCard");
        if (mDetectIdCard != null) {
            mDetectIdCard.release();
        }
        LogUtils.e(TAG, "faceHelper");
        if (mFaceHelper != null) {
            mFaceHelper.release();
        }
        LogUtils.e(TAG, "blService");
        if (mBLService != null) {
            mBLService.release();
            blDetectListener = null;
        }
        LogUtils.e(TAG, "mIdCardViewTimer");
        if (mIdCardViewTimer != null) {
            mIdCardViewTimer.cancel();
            mIdCardViewTimer = null;
        }
        if (mOtherFaceTimer != null) {
            mOtherFaceTimer.cancel();
            mOtherFaceTimer = null;
        }
        if (mFaceInsideTimer != null) {
            mFaceInsideTimer.cancel();
            mFaceInsideTimer = null;
        }

        if (mOtherFaceTask != null) {
            mOtherFaceTask.cancel();
            mOtherFaceTask = null;
        }
        if (mFaceInsideTask != null) {
            mFaceInsideTask.cancel();
            mFaceInsideTask = null;
        }
        LogUtils.e(TAG, "mHandler");
        // Removes pending messages, including the 1-second clock, so handMessage is not called
        // after destruction.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_HIDE_SIGN_RESULT);
            mHandler.removeCallbacksAndMessages(null);
        }
        LogUtils.e(TAG, "mComDialog");
        if (mComDialog != null) {
            mComDialog.destory();
            mComDialog = null;
        }
    }

    public void downloadLogo(String logoUrl) {

        // The file name is the current time in ms, so downloads do not overwrite each other. A
        // missing file or a failed download falls back to an image loaded from the class path,
        // shown only when it decodes.
        ApiManager.download(logoUrl, FileUtils.getLogoDir(), System.currentTimeMillis() + ".jpg", new OkHttpUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                try {
                    FileInputStream fis = new FileInputStream(file);
                    Bitmap bit = BitmapFactory.decodeStream(fis);
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    showLogo(bit);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Bitmap bit = BitmapFactory.decodeStream(RecordVideoActivity.class.getResourceAsStream("/res/mipmap/ic_launcher.png"));
                    if (bit != null) {
                        showLogo(bit);
                    }
                }
            }

            @Override
            public void onDownloading(int progress) {
                Log.e(TAG, "file download progress " + progress);

            }

            @Override
            public void onDownloadFailed(Exception e) {
                LogUtils.e(TAG, "file download fail " + e.toString());
                Bitmap bit = BitmapFactory.decodeStream(RecordVideoActivity.class.getResourceAsStream("/res/mipmap/ic_launcher.png"));
                if (bit != null) {
                    showLogo(bit);
                }
            }
        });
    }

    /** The download answers on its own thread; the view is set on the main thread. */
    private void showLogo(final Bitmap bit) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((T3VideoView) mSmallView).setImageBitmap(bit);
            }
        });
    }

    public void downloadPDF(String pdfUrl) {
        // A successful download is opened on the main thread; a failure is only logged, and the
        // peer gets no reply.
        ApiManager.download(pdfUrl, FileUtils.getPdfDir(), System.currentTimeMillis() + ".pdf", new OkHttpUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(final File file) {
                RecordVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openPdf(file);
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
                Log.e(TAG, "file download progress " + progress);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                LogUtils.e(TAG, "file download fail " + e.toString());

            }
        });
    }

    /**
     * Switches to landscape, hides the controls and the mask, and starts the 10-second countdown.
     * The close button stays hidden until the document is scrolled to its end, and unclickable
     * until the countdown finishes.
     */
    public void openPdf(File pdfFile) {
        isOpenPDF = true;
        UIAction.setLandscape(RecordVideoActivity.this);
        mPdfView.setVisibility(View.VISIBLE);
        mReadPdfSeconds = 10;
        mPDfCloseBtn.setClickable(false);
        mPDfCloseBtn.setVisibility(View.GONE);
        mVoiceCl.setVisibility(View.GONE);
        mTitleRl.setVisibility(View.GONE);
        mMaskView.setVisibility(View.GONE);

        if (pdfFile == null || !pdfFile.exists() || mPdfView == null) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        mPdfView.fromFile(pdfFile)
                .defaultPage(0)
                .onPageScroll(new OnPageScrollListener() {
                    @Override
                    public void onPageScrolled(int page, float positionOffset) {
                        // An offset of 1 marks the end of the document, which is the point where
                        // the close button is shown.
                        if (positionOffset != 0) {
                            if (positionOffset == 1f) {
                                mPDfCloseBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                })
                .enableAnnotationRendering(true)
                .swipeHorizontal(false)
                .spacing(10)
                .pageFitPolicy(FitPolicy.WIDTH)
                .fitEachPage(false)
                .load();
        mHandler.sendEmptyMessageDelayed(MSG_PDF, 1000);


    }

    /**
     * Restores the mask and portrait orientation, recycles the document, and tells the peer the
     * preview is complete.
     */
    public void closePdf() {
        isOpenPDF = false;
        mMaskView.setVisibility(View.VISIBLE);
        mPDfCloseBtn.setVisibility(View.GONE);
        mPdfView.setVisibility(View.GONE);
        UIAction.setPortrait(RecordVideoActivity.this);
        if (mPdfView != null) {
            mPdfView.recycle();
        }
        ChatManagerSDK.getInstance().sendChatMsg("{\"cmd\": \"completedPreview\"}");
    }

    private void initScreenSharing() {
    }

    /**
     * Created in initSDK and set to null in onDestroy; apart from mVideoRunbale and
     * mIdCardRunable, they only gate whether new requests are created.
     */
    public VideoRunale mVideoRunbale;
    public IdCardRunable mIdCardRunable;
    public LogRunnable mLogRunnable;
    public ScheduleRunnable mScheduleRunnable;
    public RTMRunnable mRTMRunable;
    /**
     * stopIdCard calls run() directly, so the 2000 ms sleep happens on the calling thread before
     * the card mask close is queued.
     */
    public Thread mIdCardViewThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runScheduledService(CLOSE_MASK_VIEW, 0, "", 0);
        }
    });

    /**
     * Carries a pending UI request from background threads to mHandler, so views are only touched
     * on the main thread. Each request is its own instance.
     */
    private class ScheduleRunnable implements Runnable {
        public int what;
        public String result;
        public int color;
        public int arg2;

        /**
         * Sets only the code; the close codes read nothing else.
         */
        private void sendResult(int what) {
            this.what = what;
        }

        private void sendResult(int what, int color, String result) {
            sendResult(what, color, result, 0);
        }

        private void sendResult(int what, int color, String result, int arg2) {
            this.what = what;
            this.color = color;
            this.result = result;
            this.arg2 = arg2;
        }

        @Override
        public void run() {
            Message msg = null;
            // Codes not listed here, such as MSG_PDF or SHOW_TTS, send nothing; show codes carry
            // the text and colour, while close codes send an empty message.
            switch (this.what) {
                case SHOW_MASK_VIEW:
                    msg = Message.obtain();
                    msg.what = what;
                    msg.obj = result;
                    msg.arg1 = color;
                    msg.arg2 = arg2;
                    mHandler.sendMessage(msg);
                    break;
                case CLOSE_MASK_VIEW:
                    mHandler.sendEmptyMessage(what);
                    break;
                case CLOSE_TTS:
                    mHandler.sendEmptyMessage(what);
                    break;
                case SHOW_DETECT_FACE_VIEW:
                case SHOW_TOAST_AND_SEND_MSG:
                    msg = Message.obtain();
                    msg.what = what;
                    msg.obj = result;
                    msg.arg1 = color;
                    msg.arg2 = arg2;
                    mHandler.sendMessage(msg);
                    break;
                case CLOSE_DETECT_FACE_VIEW:
                    mHandler.sendEmptyMessage(what);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Runs on a single-thread executor, so sends go out one at a time, each request with its own
     * instance. Empty messages are skipped.
     */
    private class RTMRunnable implements Runnable {

        public String msg;

        public void setMsg(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(msg)) {
                ChatManagerSDK.getInstance().sendChatMsg(msg);
            }
        }
    }

    private class LogRunnable implements Runnable {

        public ProcessInfo processInfo;

        private void setProcessInfo(ProcessInfo processInfo) {
            this.processInfo = processInfo;
        }


        /**
         * Posts one step result. Each request has its own instance on the 10-thread pool.
         */
        @Override
        public void run() {
            // The request holds the same ProcessInfo object that callers keep changing, so the
            // values posted are those present when the pool runs it, not when it was queued. The
            // server response is only logged.
            HashMap<String, String> map = getBaseOcrParams(processInfo);
            map.put("failReason", processInfo.getFailReason());
            map.put("result", "" + processInfo.getResult());
            map.put("uploadTimes", "" + processInfo.getUploadTimes());
            map.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
            String result = new Gson().toJson(map);
            LogUtils.e(TAG, "addAILog_：" + result);
            ApiManager.point(RecordVideoActivity.this, map, new OkHttpUtils.BaseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject response) {
                    if (response != null) {
                        Log.e("addAILog_onSuccess", response.toString());
                    } else {
                        Log.e("addAILog_onSuccess", "返回结果为空");
                    }

                }

                @Override
                public void onFailure(Exception e) {
                    Log.e("addAILog_onFailure", e.toString());
                }
            });
        }
    }

    /**
     * Holds one side's parsed field: idNumber for the front and validity for the back; the other
     * field stays null.
     */
    public class IdCardData {
        public String idNumber;
        public String validity;
    }

    /**
     * One instance is reused and refilled before each execute on the single-thread id card
     * executor.
     */
    private class IdCardRunable implements Runnable {
        public Bitmap bitmap;
        public IdCardData idCardData;
        public Rect rect;
        public OCRDetection.Status status;

        public void setIdCardInfo(OCRDetection.Status status, Bitmap bitmap,
                                  IdCardData idCardData, Rect rect) {
            this.status = status;
            this.bitmap = bitmap;
            this.idCardData = idCardData;
            this.rect = rect;
        }


        @Override
        public void run() {
            // The detector is stopped before the result is handled, so no further reads arrive
            // until a side is armed again.
            startDetectIdCard = false;
            mDetectIdCard.stop();

            if (status == OCRDetection.Status.SUCCESS) {
                // On success, the front comparison runs first and returns at once unless the front
                // scan is armed; the back branch then checks validity only while a back scan is
                // armed.
                compareIdCardNumberAndFace("身份证", idCardData.idNumber, bitmap);
                if (isDetectIdCardBack) {
                    if (mIdCardValidity.equals(idCardData.validity)) {
                        mIdCardBackSuccNum++;
                        isDetectIdCardBack = false;
                        isIdCardBack = false;
                        mProcessInfo.setFailTimes(1);
                        mProcessInfo.setUploadTimes(1);
                        mProcessInfo.setResult(1);
                        stopIdCard(true, "身份证" + "国徽面识别成功");
                    } else {
                        isIdCardBack = true;
                        mIdCardBackFailNum++;
                        mProcessInfo.setResult(2);
                        mProcessInfo.setFailTimes(1);
                        mProcessInfo.setUploadTimes(1);
                        isDetectIdCardBack = true;
                        stopIdCard(false, "身份证" + "国徽面识别失败");
                    }
                }
                // With no current step code, the card mask is closed right away instead of staying
                // on screen.
                if (TextUtils.isEmpty(mAIId)) {
                    runScheduledService(CLOSE_MASK_VIEW, 0, "", 0);
                }

            } else {
                if (mProcessInfo != null) {
                    mProcessInfo.setResult(2);
                    // The read failed. The same side is re-armed while failTimes is below
                    // allowFailTimes; once it reaches the limit, the mask is closed after 2000 ms.
                    // With allowFailTimes 50, up to 50 failed reads are retried.
                    if (mProcessInfo.getFailTimes() < mProcessInfo.getAllowFailTimes()) {

                        if (isIdCardBack) {
                            mIdCardBackFailNum++;
                            mProcessInfo.setFailTimes(mProcessInfo.getFailTimes() + 1);
                            mProcessInfo.setUploadTimes(1);
                            isDetectIdCardBack = true;
                            stopIdCard(false, "身份证" + "国徽面识别失败");
                        } else {
                            mIdCardFrontFailNum++;
                            mProcessInfo.setFailTimes(mProcessInfo.getFailTimes() + 1);
                            mProcessInfo.setUploadTimes(1);
                            isDetectIdCard = true;
                            stopIdCard(false, "身份证" + "人像面识别失败");
                        }

                        if (TextUtils.isEmpty(mAIId)) {
                            runScheduledService(CLOSE_MASK_VIEW, 0, "", 0);
                        }

                    } else {
                        if (mScheduleRunnable == null || mScheduledService == null) {
                            return;
                        }
                        ScheduleRunnable request = new ScheduleRunnable();
                        request.sendResult(CLOSE_MASK_VIEW);
                        mScheduledService.schedule(request, 2000, TimeUnit.MILLISECONDS);
                    }
                } else {
                    // Without a step record, the side is re-armed with no logging and no limit.
                    if (isIdCardBack) {
                        isDetectIdCardBack = true;
                    } else {
                        isDetectIdCard = true;
                    }
                }
            }
        }
    }

    /**
     * A null argument builds defaults through getProcessInfo, which also replaces mProcessInfo.
     * The merchant code always comes from the intent value, not from the record.
     */
    private HashMap<String, String> getBaseOcrParams(ProcessInfo info) {
        HashMap<String, String> map = new HashMap<>();
        if (info == null) {
            info = getProcessInfo();
        }
        if (info != null) {
            map.put("allowFailTimes", "" + info.getAllowFailTimes());
            map.put("applicationChannel", "1");
            map.put("atomServiceBid", "" + info.getAtomServiceBid());
            map.put("failTimes", "" + info.getFailTimes());
            map.put("customerSerialNumber", info.getCustomerSerialNumber());
            map.put("merchantCode", mMerchantCode);
            map.put("nodeBid", "" + info.getNodeBid());
            map.put("processBid", "" + info.getProcessBid());
            map.put("productBid", "" + info.getProductBid());
            map.put("norder", "" + info.getNorder());
            map.put("corder", "" + info.getCorder());
            map.put("ctype", "" + info.getCtype());
            map.put("isGlobal", "" + info.getIsGlobal());
        }
        return map;
    }

    private HashMap<String, String> getBaseOcrParams() {
        if (mProcessInfo == null) {
            mProcessInfo = getProcessInfo();
        }
        return getBaseOcrParams(mProcessInfo);
    }

    /**
     * Creates the default record and stores it as the current step. allowFailTimes -1 makes a
     * "failTimes < allowFailTimes" check false for any count of 0 or more, so such steps do not
     * retry.
     */
    private ProcessInfo getProcessInfo() {
        mProcessInfo = new ProcessInfo();
        mProcessInfo.setAllowFailTimes(-1);
        mProcessInfo.setAtomServiceBid(1000);
        mProcessInfo.setCorder(-1);
        mProcessInfo.setCustomerSerialNumber(mSerialNumber);
        mProcessInfo.setMerchantCode("-1");
        mProcessInfo.setNodeBid(-1);
        mProcessInfo.setProcessBid(-1);
        mProcessInfo.setProductBid(-1);
        mProcessInfo.setNorder(-1);
        mProcessInfo.setCtype(2);
        mProcessInfo.setCorder(-1);
        return mProcessInfo;
    }

    /**
     * Non-empty content hides the narration panel first. YZ000002 goes to asr, the listed codes go
     * to ocr, and any other code, such as YZ000005 or YZ000007, does nothing here.
     */
    private void startOcrTimer() {
        if (!TextUtils.isEmpty(mProcessInfo.getContent())) {
            runScheduledService(CLOSE_TTS, 0, "", 0);
        }
        String ccode = mProcessInfo.getCcode();
        if ("YZ000002".equals(ccode)) {
            // 语音识别
            asr();
        } else if ("YZ000008".equals(ccode) || "YZ000009".equals(ccode) || "YZ000004".equals(ccode)
                || "YZ000011".equals(ccode) || "YZ000003".equals(ccode)) {
            ocr();
        }
    }

    /**
     * Records for 3 seconds on a new thread by raising isAudio, while the narration title counts
     * 3, 2, 1. It then converts the recording to WAV and calls ocr on this same thread, or shows a
     * toast when no WAV file was produced.
     */
    private void asr() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mASRAnswer = "";
                FileUtils.deleteFile(audioPath);
                FileUtils.deleteFile(audioWAVPath);
                isAudio = true;
                int count = 3;// 录音时间
                while (count > 0) {
                    final String text = count + "";
                    RecordVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTtsCl.setVisibility(View.VISIBLE);
                            mTtsTitle.setText(text);
                        }
                    });
                    count--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                isAudio = false;
                RecordVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTtsTitle.setText("识别中");
                    }
                });
                new PcmToWavUtil(mSampleRate, mChannelConfig, AudioFormat.ENCODING_PCM_16BIT).copyWaveFile(audioPath, audioWAVPath);
                if (new File(audioWAVPath).exists()) {
                    ocr();
                } else {
                    RecordVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RecordVideoActivity.this, "音频文件不存在着", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }).start();
    }

    private void startIdCard() {
        // arg2 2 makes handMessage draw the red card frame together with the prompt.
        runScheduledService(SHOW_MASK_VIEW, Color.RED, "请保持身份证在框内", 2);
    }

    /**
     * Each request gets its own ScheduleRunnable, run with no delay on a 20-thread pool.
     */
    private void runScheduledService(int what, int color, String result, int arg2) {
        if (mScheduleRunnable == null || mScheduledService == null) {
            return;
        }
        ScheduleRunnable request = new ScheduleRunnable();
        request.sendResult(what, color, result, arg2);
        mScheduledService.schedule(request, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends the message to the peer and shows it in green or red in the card slot. On success, the
     * mask is closed after a 2 s wait. A non-zero failTimes overwrites both the fail and upload
     * counts, and the record is then posted.
     */
    private void stopIdCard(boolean success, int result, int failTimes, String message) {
        sendMsg(message);
        runScheduledService(SHOW_MASK_VIEW, success ? Color.GREEN : Color.RED, message, 0);
        if (success && mIdCardViewTask != null) {
            mIdCardViewThread.run();
        }
        if (mProcessInfo != null) {
            mProcessInfo.setFailReason(message);
            mProcessInfo.setResult(result);
            if (failTimes != 0) {
                mProcessInfo.setFailTimes(failTimes);
                mProcessInfo.setUploadTimes(failTimes);
            }
        }
        addAILog();
    }

    /**
     * Keeps the record's current result (2 when there is no record) and passes failTimes 0, so the
     * stored counts stay unchanged.
     */
    private void stopIdCard(boolean success, String result) {
        int mResult = 2;
        if (mProcessInfo != null) {
            mResult = mProcessInfo.getResult();
        }
        stopIdCard(success, mResult, 0, result);
    }

    /**
     * Returns quietly when the component was not configured through globalAi. One ProcessInfo per
     * component is reused and stamped with the current node position for each post.
     */
    private void addGlobalLog(String componentCode, int result, String reason, int failTimes, int uploadTimes) {
        if (mGlobalProcessInfoMap == null || mGlobalProcessInfoMap.size() == 0) {
            LogUtils.e(TAG, "addGlobalLog 不存在全局AI能力");
            return;
        }
        ProcessInfo info = mGlobalProcessInfoMap.get(componentCode);
        if (info == null) {
            return;
        }
        info.setCorder(mCorder);
        info.setNorder(mNorder);
        info.setNodeBid(mNodeBid);
        info.setResult(result);
        info.setFailReason(reason);
        info.setFailTimes(failTimes);
        info.setUploadTimes(uploadTimes);
        info.setIsGlobal(true);
        addAILog(info);
    }

    /**
     * A new LogRunnable is created for each post; mLogRunnable only acts as the gate set up in
     * initSDK.
     */
    private void addAILog(ProcessInfo info) {
        if (mLogRunnable == null || mLogService == null) {
            return;
        }
        LogRunnable request = new LogRunnable();
        request.setProcessInfo(info);
        mLogService.execute(request);
    }

    private void addAILog() {
        addAILog(mProcessInfo);
    }

    /**
     * Needs an existing step record; failTimes 0 keeps the stored counts, and any other value sets
     * both the fail and upload counts.
     */
    private void addAILog(int result, String reason, int failTimes) {
        if (mProcessInfo == null) {
            return;
        }
        mProcessInfo.setResult(result);
        mProcessInfo.setFailReason(reason);
        if (failTimes != 0) {
            mProcessInfo.setFailTimes(failTimes);
            mProcessInfo.setUploadTimes(failTimes);
        }
        addAILog(mProcessInfo);
    }

    /**
     * Two paths. For ctype 2, detection runs on the device by arming flags, and the method returns
     * without a request; otherwise the step is sent to the server, with audio or an image attached
     * when the file exists.
     */
    private void ocr() {
        // Fills a missing serial number from the intent, or "-1" when that is empty too, before
        // the parameters are built.
        if (mProcessInfo != null && TextUtils.isEmpty(mProcessInfo.getCustomerSerialNumber())) {
            if (TextUtils.isEmpty(mSerialNumber)) {
                mProcessInfo.setCustomerSerialNumber("-1");
            } else {
                mProcessInfo.setCustomerSerialNumber(mSerialNumber);
            }
        }
        HashMap<String, String> mHashMap = getBaseOcrParams();
        mAIId = mProcessInfo.getCcode();
        int mAIType = -1;
        if (mProcessInfo.getCtype() == 2) {
            // 本地检测能力，不上传到服务端
            switch (mProcessInfo.getCcode()) {
                case "YZ000004":
                    mAIType = 3;
                    break;
                case "YZ000005":
                    mAIType = 2;
                    break;
                case "YZ000008":
                    mAIType = 0;
                    break;
                case "YZ000009":
                    mAIType = 1;
                    break;
                case "YZ000011":
                    mAIType = 4;
                    break;
                default:
                    break;
            }
            // For example, YZ000008 maps to 0 and arms the front scan plus card-face capture, and
            // YZ000009 maps to 1 and arms the back; YZ000011 switches off the second media
            // callback until onSignatureDone turns it on again.
            switch (mAIType) {
                case 0:// 身份证识别正面
                    isDetectIdCardFaceMatching = true;
                    isDetectIdCard = true;
                    isIdCardBack = false;
                    startDetectIdCard = false;
                    startIdCard();
                    break;
                case 1:// 身份证识别反面
                    isDetectIdCardBack = true;
                    startDetectIdCard = false;
                    isIdCardBack = true;
                    startIdCard();
                    break;
                case 2:// 人脸比对
                    isDetectOtherFaceMatching = true;
                    break;
                case 3:
                    isDetectBLCard = true;
                    break;
                case 4:// 电子签名采集
                    ChatManagerSDK.getInstance().setAudioAndVideoCallbackEnable(true, false);
                    showSignatureDialog();
                    break;
                default:
                    break;
            }
            return;
        }
        HashMap<String, File> fileHashMap = null;
        // The server path uses its own numbering: here YZ000008 is 1 and YZ000009 is 2, unlike the
        // local switch above.
        switch (mProcessInfo.getCcode()) {
            case "YZ000002":
                mAIType = 0;
                break;
            case "YZ000004":
                mAIType = 3;
                break;
            case "YZ000005":
                mAIType = 4;
                break;
            case "YZ000006":
                mAIType = 5;
                break;
            case "YZ000007":
                mAIType = 6;
                break;
            case "YZ000008":
                mAIType = 1;
                break;
            case "YZ000009":
                mAIType = 2;
                break;
            default:
                break;
        }
        switch (mAIType) {
            case 0:// 语音识别
                mHashMap.put("data[sampleRate]", "1");
                mHashMap.put("data[codec]", "2");
                File mAudioFile = new File(audioWAVPath);
                if (mAudioFile.exists()) {
                    fileHashMap = new HashMap<>();
                    fileHashMap.put("data[file]", mAudioFile);
                }
                break;
            case 1:
                mHashMap.put("data[side]", "1");
                File mImgFile = new File(FileUtils.getSDCardRoot() + "/DCIM/Camera/IMG_20200221_213006.jpg");
                if (mImgFile.exists()) {
                    fileHashMap = new HashMap<>();
                    fileHashMap.put("data[file]", mImgFile);
                }
                break;
            case 2:
                mHashMap.put("data[side]", "0");
                mImgFile = new File(localFilePath);
                if (mImgFile.exists()) {
                    fileHashMap = new HashMap<>();
                    fileHashMap.put("data[file]", mImgFile);
                }
                break;
            default:
                break;
        }
        LogUtils.e("onSuccess params", ":" + new Gson().toJson(mHashMap));

        mHashMap.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
        ApiManager.ocr(this, mHashMap, fileHashMap, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("onSuccess", "ocr:" + response);

                // An empty response is ignored. A code other than 200 or unreadable JSON goes to
                // reOcr; for speech, the recognised text decides success, and the reason is shown
                // and sent to the peer.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        if (code == 200) {
                            if ("YZ000002".equals(mAIId)) {
                                // asr
                                String resultText = json.optJSONObject("data").optString("text");
                                String reason;
                                if (ListUtil.checkVoiceResult(resultText)) {
                                    mProcessInfo.setResult(1);
                                    reason = "识别成功";
                                    mProcessInfo.setFailReason(reason + ", 结果：" + resultText);
                                } else {
                                    reason = "识别失败";
                                    mProcessInfo.setResult(2);
                                    mProcessInfo.setFailReason(reason + ", 结果：" + resultText);
                                }
                                addAILog();
                                runScheduledService(SHOW_TOAST_AND_SEND_MSG, 0, reason, 0);
                            } else {
                                // success
                                mProcessInfo.setResult(1);
                                mProcessInfo.setFailReason("成功");
                                addAILog();
                                runScheduledService(CLOSE_TTS, 0, "", 0);

                            }

                        } else {
                            reOcr();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        reOcr();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtils.e("onFailure", "ocr:" + e.getMessage());
                e.printStackTrace();
                reOcr();
            }
        });
    }

    /**
     * Logs each failure and retries until failTimes reaches 3, regardless of allowFailTimes: from
     * 0, the first and second failures retry, and the third shows the failure text and sends it to
     * the peer.
     */
    private void reOcr() {
        if (mProcessInfo != null) {
            mProcessInfo.setFailTimes(mProcessInfo.getFailTimes() + 1);
            mProcessInfo.setFailReason("识别失败");
            mProcessInfo.setResult(2);
            addAILog();
            if (mProcessInfo.getFailTimes() < 3) {
                ocr();
            } else {
                runScheduledService(SHOW_TOAST_AND_SEND_MSG, 0, "识别失败", 0);
            }
        }
    }

    /**
     * Cleared at the start of each speech recording in asr.
     */
    public String mASRAnswer;

}
