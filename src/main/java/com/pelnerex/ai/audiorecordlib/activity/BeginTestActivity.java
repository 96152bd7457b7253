/*
 * Runs a combined sound and face check. A spoken prompt plays, and when it completes a short
 * microphone recording starts; meanwhile camera preview frames are sampled for a face that must
 * sit inside the on-screen mask rectangle. Recording results reach WeakHandler messages, which
 * update the UI, report progress through ApiManager.point and decide whether to replay the prompt
 * for another try. Two flags, mstate_detect_face and mstate_voice, mark each step as finished.
 * check_result sets SY_STATE and opens the closing dialog only when both are set, and that dialog
 * ends the activity with result code 2 or 10.
 */
package com.pelnerex.ai.audiorecordlib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnerex.ai.audiorecordlib.R;
import com.pelnerex.ai.audiorecordlib.common.AudioRecordFunc;
import com.pelnerex.ai.audiorecordlib.common.MediaPlayerUtil;
import com.pelnerex.ai.doublerecordapi.model.ProcessInfo;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.camera.AutoFitSurfaceView;
import com.pelnerex.ai.commonlib.camera.CameraHelper;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.FileUtils;
import com.pelnerex.ai.commonlib.utils.LogUtils;
import com.pelnerex.ai.commonlib.utils.SharedPreferencesUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.UIAction;
import com.pelnerex.ai.commonlib.view.CommonDialog;
import com.pelnerex.ai.commonlib.view.MaskView;
import com.pelnerex.ai.finance.solrevan.DetectFaceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class BeginTestActivity extends BaseActivity {

    private static final String TAG = "BeginTestActivity";
    private GifImageView mImgLy;
    private static final int MEDIA_STOP = 1;
    private static final int TIMER = 2;
    private static final int UPDATE_TEXT = 3;
    private static final int DIALOG_SHOW_DIALOG = 4;
    private static final int DIALOG_SHOW_NET = 5;
    private static final int MEDIA_STOP_EXCEPTION = 6;
    private static final int UPDATE_STATE_TEXT = 7;
    private static final int UPDATE_STATE_VOICE = 8;
    /**
     * Set by check_result once the face step and the voice step are both marked finished. The
     * voice step also counts as finished after the last allowed failed answer, a recording error
     * or a prompt playback error, so true here does not alone mean the answer was recognised.
     * Being static, the value outlives this activity instance.
     */
    public static boolean SY_STATE = false; //试音检测是否已通过
    /**
     * Prompt text shown in mTvHint when the screen opens.
     */
    private static final String SPEAK_INFO = "根据监管部门的要求，为保障您的权益，现对销售过程进行录音录像，您是否同意？";
    private GifImageView mDetectView;
    private WeakHandler mWeakHandler;
    private TextView mTvLy, mTvHint;
    private MediaRecorder mMediaRecorder;
    /**
     * Fixed paths at the root of external storage, resolved once when the class loads, so every
     * recording attempt uses the same PCM and WAV file names.
     */
    private static final String MEDIA_PCM_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ly.pcm";
    private static final String MEDIA_WAV_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ly.wav";

    private AudioRecordFunc mAudioRecordFunc;
    private CommonDialog mCommonDialog;
    private int mNetWorkType;
    /**
     * Fractions of the real screen width and height used to size the mask rectangle in initView.
     */
    private float mWScale = 0.85f;
    private float mHScale = 0.70f;
    /**
     * Recording length in seconds. It sets the MEDIA_STOP delay in startWAV, and TIMER counts it
     * down to 1, so it must be set back to 3 before the next recording starts; the failed-answer
     * path in WeakHandler does this.
     */
    private int count = 3;
    private LinearLayout discernSuccess;
    private TextView tvConnectService;
    /**
     * 4 for the first prompt and 1 for the repeat prompt; completion of either starts a recording.
     */
    private int mVoiceType; //语音类型
    /**
     * Failed answers already retried. A retry happens only while this is below 2, so there are at
     * most three attempts in all.
     */
    private int mVoice_error_count = 0; //语音识别失败次数
    private MaskView mMaskView;
    private String SPEAK_ERROR = "抱歉，没有听清楚，请您在说一次";
    private String mDete_fail = "试音回答失败，是否进入队列进行音视频通话？";
    /**
     * Set only when a recognised answer arrives; showAlertDialogREQUER uses it to pick the dialog
     * text.
     */
    private boolean mIsDetectSuccess = false;
    /**
     * True from the start of a recording until a failed answer resets it for a retry. It is
     * separate from mstate_voice, which marks the whole voice step as finished.
     */
    private boolean mStateVoice = false;
    /**
     * False while the activity is stopped, so the failed-answer path skips playing the repeat
     * prompt in the background; onRestart plays it instead.
     */
    private boolean mStateFront = true;
    /**
     * Mask rectangle in screen pixels, computed in initView, drawn by mMaskView and compared with
     * the face in compareFaceRect.
     */
    private int mMVWidth, mMVHeight, mMVLeft, mMVTop;
    private int mScreenWidth, mScreenHeight;

    @Override
    protected void onStart() {
        super.onStart();
        setTitle("试音调试");
        // Keeps the screen awake during the check; onStop clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStateFront = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stops any prompt still playing when the activity leaves the foreground.
        MediaPlayerUtil.getMediaPlayer().stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin_test);
        // Order matters: initCamera needs mAutoSurfaceView from initView, and initMediaPlay starts
        // a prompt whose completion uses mWeakHandler and mDetectView, which initView creates.
        initView();
        initCamera();
        initMediaPlay();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mStateFront = true;
        // Replays the current prompt on return when no recording is running and the answer limit
        // isn't used up. Example: a second failed answer arrives while the activity is stopped, so
        // mVoice_error_count is 2, mStateVoice is false and the prompt was skipped; here it plays,
        // and its completion starts the next recording.
        if (mVoice_error_count <= 2 && !mStateVoice) {
            MediaPlayerUtil.getMediaPlayer().playTips(BeginTestActivity.this, mVoiceType);
        }
    }

    /**
     * 初始化相机
     */
    private void initCamera() {
        // CameraHelper shows the preview on mAutoSurfaceView and feeds each frame to the callback
        // below.
        mCameraHelper = new CameraHelper(this, mAutoSurfaceView);
        mCameraHelper.setPreviewCallback(new CameraHelper.MsPreviewCallBack() {

            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Once a face has passed, later frames are ignored; nothing in this class clears
                // the flag again.
                if (mstate_detect_face) {
                    return;
                }

                // At most one frame per 500 ms is examined. The timestamp is taken before
                // decoding, so a frame that fails still starts the wait. Example: a frame at 1000
                // ms is processed, one at 1200 ms is skipped and one at 1500 ms is processed.
                if (System.currentTimeMillis() < mDetectFaceTime + 500) {
                    return;
                }

                mDetectFaceTime = System.currentTimeMillis();
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    int width = parameters.getPreviewSize().width;
                    int height = parameters.getPreviewSize().height;
                    LogUtils.e(TAG, "尺寸:" + width + ".." + height);
                    // The preview bytes are packed into a JPEG at quality 50 and decoded again,
                    // which gives a Bitmap the face detector can take.
                    YuvImage yuv = new YuvImage(data, parameters.getPreviewFormat(), width, height, null);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    yuv.compressToJpeg(new Rect(0, 0, width, height), 50, out);
                    byte[] rawImage = out.toByteArray();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
                    LogUtils.e(TAG, "bitmap尺寸:" + bitmap.getWidth() + ".." + bitmap.getHeight());
                    if (null == bitmap) {
                        return;
                    }
                    Matrix matrix = new Matrix();
                    // The JPEG-decoded frame is turned 270 degrees about its centre. The face
                    // rectangle below is in the pixel coordinates of this turned bitmap, and
                    // compareFaceRect scales it to the preview surface before comparing it with
                    // the mask.
                    matrix.setRotate(270, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    Bitmap roBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (null == roBitmap) {
                        return;
                    }
                    // Only the first face found is used: its features are kept in mFaceFeatures
                    // and its rectangle is tested against the mask.
                    ArrayList<Pair<float[], Rect>> data_face = mFaceHelper.getAllFaceFeaturesAndPos(roBitmap);
                    LogUtils.e(TAG, "face num--:" + data_face.size());
                    if (data_face.size() > 0) {
                        mFaceFeatures = data_face.get(0).component1();
                        compareFaceRect(data_face.get(0).component2(), roBitmap.getWidth());
                    }
                    bitmap.recycle();
                    roBitmap.recycle();
                } catch (Exception e) {
                    // Any failure on this frame is logged and the frame is dropped; the next frame
                    // after the 500 ms gap is tried.
                    LogUtils.e(TAG, "相机使用异常：" + e.getMessage());
                }
            }

            @Override
            public void cameraException() {
                // The face step stays unfinished after a camera error, so check_result cannot
                // complete through this path.
                Toast.makeText(BeginTestActivity.this, "摄像头启动异常", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initView() {

        tvConnectService = (TextView) findViewById(R.id.tv_connect_service);
        mAutoSurfaceView = (AutoFitSurfaceView) findViewById(R.id.sf_cameras_view);
        discernSuccess = (LinearLayout) findViewById(R.id.discern_success);
        mTvLy = (TextView) findViewById(R.id.tv_lv);
        mTvHint = (TextView) findViewById(R.id.tv_hint);

        // Real screen size, used to lay out the mask rectangle below.
        mScreenWidth = UIAction.getScreenRealWidth(this);
        mScreenHeight = UIAction.getScreenRealHeigh(this);


        // Worked example for a 1080 x 2340 screen: width is 918, height is 2340 * 0.70 = 1638,
        // halved to 819, plus 150, giving 969. Left is (1080 - 918) / 2 = 81. Top is also taken
        // from the width margin, 81 + 150 = 231.
        mMVWidth = (int) (mScreenWidth * mWScale);
        mMVHeight = (int) (mScreenHeight * mHScale) / 2 + 150;
        mMVLeft = (mScreenWidth - mMVWidth) / 2;
        mMVTop = (mScreenWidth - mMVWidth) / 2 + 150;

        mTvHint.setText(SPEAK_INFO);

        mMaskView = findViewById(R.id.mask_view);
        // Draws the mask in red with its hint; compareFaceRect redraws it in green when a face
        // fits inside it.
        mMaskView.showRectResultText(Color.RED, Color.WHITE, mMVTop, mMVLeft, mMVWidth, mMVHeight, "请保持人脸在框内", Color.WHITE, 50);

        mDetectView = (GifImageView) findViewById(R.id.detectView);
        mDetectView.setImageResource(R.drawable.detect_end);

        mImgLy = (GifImageView) findViewById(R.id.img_ly);
        mImgLy.setImageResource(R.drawable.audio_play);
        // Created here on the main thread, so every message below is handled on the main thread.
        // It must exist before initMediaPlay runs.
        mWeakHandler = new WeakHandler(this);
        mFaceHelper = new DetectFaceHelper();
        mFaceHelper.init(this, 40, 4);
    }

    private void initMediaPlay() {

        MediaPlayerUtil.getMediaPlayer().setOnTipsMediaListener(new MediaPlayerUtil.OnTipsMediaListener() {
            @Override
            public void onTipsCompletion(int voice_type, String punctuation) {
                // Prompt types 1 and 4 both start a recording and the TIMER countdown; completion
                // of any other type does nothing.
                switch (voice_type) {
                    case 1:
                        startWAV();
                        mDetectView.setImageResource(R.drawable.detect_start);
                        // The first TIMER tick comes 1 s after the recording starts and drives the
                        // detect animation countdown in WeakHandler.
                        mWeakHandler.sendEmptyMessageDelayed(TIMER, 1000);
                        break;
                    case 4:
                        startWAV();
                        mDetectView.setImageResource(R.drawable.detect_start);
                        mWeakHandler.sendEmptyMessageDelayed(TIMER, 1000);
                        break;
                }
            }

            @Override
            public void onStart(int voice_type, String punctuation) {

            }

            @Override
            public void onError(String msg) {
                Toast.makeText(BeginTestActivity.this, "语音播报失败", Toast.LENGTH_SHORT).show();
                // A playback failure marks the voice step finished, so a passed face check alone
                // can complete the test.
                mstate_voice = true;
                check_result();
            }
        });

        // Type 4 is the first prompt; failed answers switch it to 1.
        mVoiceType = 4;
        MediaPlayerUtil.getMediaPlayer().playTips(BeginTestActivity.this, mVoiceType);
    }

    private ProcessInfo processInfo;

    /**
     * Builds a new record of one check step. A result of 1 gives the reason "成功" and any other
     * value gives "失败". The allowed failure count is fixed at 3 and the other ids at -1. Example:
     * getProcessInfo(1001, 0, 2, 0) returns result 2, reason "失败", and failTimes and uploadTimes
     * of 0.
     */
    private ProcessInfo getProcessInfo(int auditTaskEventEnum, int failTimes, int result, int uploadTimes) {
        String message = "失败";
        if (result == 1) {
            message = "成功";
        }
        ProcessInfo processInfo = new ProcessInfo();
        processInfo.setAllowFailTimes(3);
        processInfo.setAtomServiceBid(auditTaskEventEnum);
        processInfo.setCorder(-1);
        processInfo.setCtype(1);
        processInfo.setCustomerSerialNumber("-1");
        processInfo.setFailReason(message);
        processInfo.setFailTimes(failTimes);
        processInfo.setMerchantCode("-1");
        processInfo.setNodeBid(-1);
        processInfo.setNorder(-1);
        processInfo.setProcessBid(-1);
        processInfo.setProductBid(-1);
        processInfo.setResult(result);
        processInfo.setUploadTimes(uploadTimes);
        return processInfo;
    }

    /**
     * A null record returns without starting a thread. Otherwise the upload runs off the main
     * thread, sending each field as a string plus a fixed applicationChannel of "1". Neither
     * callback changes any state, so the upload result does not affect the test flow.
     */
    private void point(ProcessInfo processInfo) {
        if (processInfo == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                Gson gson = new Gson();
                String test = gson.toJson(processInfo);
                HashMap<String, String> params = new HashMap<>();
                if (processInfo != null) {
                    params.put("allowFailTimes", processInfo.getAllowFailTimes() + "");
                    params.put("applicationChannel", "1");
                    params.put("atomServiceBid", processInfo.getAtomServiceBid() + "");
                    params.put("failTimes", processInfo.getFailTimes() + "");
                    params.put("customerSerialNumber", processInfo.getCustomerSerialNumber());
                    params.put("merchantCode", processInfo.getMerchantCode());
                    params.put("nodeBid", processInfo.getNodeBid() + "");
                    params.put("processBid", processInfo.getProcessBid() + "");
                    params.put("productBid", processInfo.getProductBid() + "");
                    params.put("norder", processInfo.getNorder() + "");
                    params.put("corder", processInfo.getCorder() + "");
                    params.put("ctype", processInfo.getCtype() + "");
                    params.put("failReason", processInfo.getFailReason());
                    params.put("result", processInfo.getResult() + "");
                    params.put("uploadTimes", processInfo.getUploadTimes() + "");
                }
                ApiManager.point(BeginTestActivity.this, params, new OkHttpUtils.BaseCallback<JsonObject>() {

                    @Override
                    public void onSuccess(JsonObject response) {
                        if (response.get("code").getAsInt() != 200) {
                            response.get("message").getAsString();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            }
        }).start();
    }

    /**
     * 初始化录音设备
     */
    private void initRecorder() {
        // MediaRecorder needs its setters in this order: audio source, then output format, then
        // encoder. A different order makes it throw IllegalStateException.
        mMediaRecorder = new MediaRecorder();
        // 设置录音的来源
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置录音保存的文件格式
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        // 设置录音压缩格式
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 设置录音保存的时间长度
        mMediaRecorder.setMaxDuration(count * 1000);
        //判断手机是否进行文件创建
        File file = new File(MEDIA_PCM_NAME);
        if (!file.exists()) {
            FileUtils.createMkdirsAndFiles(Environment.getExternalStorageDirectory().getAbsolutePath(), "ly.wav");
        }
        // 设置录音文件输出位置
        mMediaRecorder.setOutputFile(MEDIA_PCM_NAME);
        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // On reaching the limit the recorder is stopped and released, then the file is
                // sent for recognition by sendOCR.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    LogUtils.e(TAG, "录音结束");
                    stopAudioRecoder();
                    sendOCR();
                }
            }
        });
    }

    private void startWAV() {
        // Marks a recording as running and, through the handler, swaps the hint text for the
        // recording views.
        mStateVoice = true;
        mWeakHandler.sendEmptyMessage(UPDATE_STATE_VOICE);
        // Stops any earlier recorder before the new one opens the microphone, so only one records
        // at a time.
        if (null != mAudioRecordFunc) {
            mAudioRecordFunc.stopRecord();
        }
        try {
            mAudioRecordFunc = new AudioRecordFunc(BeginTestActivity.this, MediaRecorder.AudioSource.MIC, 16000, 3, MEDIA_PCM_NAME, MEDIA_WAV_NAME);
            mAudioRecordFunc.setOnAudioRecordListener(new AudioRecordFunc.OnAudioRecordListener() {
                @Override
                public void onSuccess(boolean flag) {
                    dismissLoadingDialog();
                    Message msg = new Message();
                    msg.what = UPDATE_TEXT;
                    msg.obj = flag;
                    mWeakHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(int code, String msg) {
                    dismissLoadingDialog();
                    errorPoint(false);
                }
            });
            int state = mAudioRecordFunc.startRecordAndFile();
            // Only SUCCESS from startRecordAndFile is treated as a started recording. Any
            // other value, or an exception, takes the error path after 3 s. That path marks the
            // voice step finished so the face check alone can complete the test.
            if (state == AudioRecordFunc.SUCCESS) {
                // After count seconds, MEDIA_STOP stops the recording and shows a loading dialog
                // while the result is awaited from the listener above.
                mWeakHandler.sendEmptyMessageDelayed(MEDIA_STOP, count * 1000);
            } else {
                mWeakHandler.sendEmptyMessageDelayed(MEDIA_STOP_EXCEPTION, 3000);
            }
        } catch (Exception e) {
            mWeakHandler.sendEmptyMessageDelayed(MEDIA_STOP_EXCEPTION, 3000);
            LogUtils.e(TAG, "open WAV Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }


    private void startAudioRecoder() {
        try {
            // prepare must come before start. An IOException is only printed, so the recorder does
            // not start and no retry follows.
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A released MediaRecorder cannot be reused, so the field is cleared and initRecorder must run
     * again before another recording. If stop throws, the error is logged and the field keeps its
     * value.
     */
    public void stopAudioRecoder() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            } catch (Exception e) {
                LogUtils.e(TAG, "Media Exception:" + e.getMessage());
            }
        }
    }

    /**
     * Skipped once the activity is finishing. Confirm ends with result code 2. Cancel posts
     * DIALOG_SHOW_DIALOG, which moves on to the dialog in showAlertDialogREQUER.
     */
    private void showAlertDialog() {
        if (!isFinishing()) {
            getDialog().
                    showDialog(BeginTestActivity.this, null, getString(R.string.mobile_point),
                            "取消", "确认", getResources().getColor(R.color.left_color2), getResources().getColor(R.color.right_color2),
                            new CommonDialog.ConfirmListener() {
                                @Override
                                public void OnConfirmListener() {
                                    mCommonDialog.destory();
                                    Intent intent = new Intent(BeginTestActivity.this, TestActivity.class);
                                    BeginTestActivity.this.setResult(2, intent);
                                    BeginTestActivity.this.finish();
                                }

                                @Override
                                public void OnCancelListener() {
                                    mCommonDialog.destory();
                                    mWeakHandler.sendEmptyMessage(DIALOG_SHOW_DIALOG);
                                }
                            });
        }
    }

    /**
     * The text depends on whether an answer was recognised. Confirm ends the activity with result
     * code 2 and cancel with 10, so the caller tells the two choices apart by the code.
     */
    private void showAlertDialogREQUER() {
        if (!isFinishing()) {
            String content = mIsDetectSuccess ? getString(R.string.mobile_requer) : mDete_fail;
            getDialog().
                    showDialog(BeginTestActivity.this, null, content,
                            "取消", "确认", getResources().getColor(R.color.left_color2), getResources().getColor(R.color.right_color2),
                            new CommonDialog.ConfirmListener() {
                                @Override
                                public void OnConfirmListener() {
                                    mCommonDialog.destory();
                                    Intent intent = new Intent(BeginTestActivity.this, TestActivity.class);
                                    BeginTestActivity.this.setResult(2, intent);
                                    BeginTestActivity.this.finish();
                                }

                                @Override
                                public void OnCancelListener() {
                                    mCommonDialog.destory();
                                    Intent intent = new Intent(BeginTestActivity.this, TestActivity.class);
                                    BeginTestActivity.this.setResult(10, intent);
                                    BeginTestActivity.this.finish();
                                }
                            });
        }
    }


    /**
     * Fetches the CommonDialog instance once and keeps it in mCommonDialog, where onDestroy and
     * the dialog listeners reach it.
     */
    private CommonDialog getDialog() {
        if (null == mCommonDialog) {
            mCommonDialog = CommonDialog.getInstance();
        }
        return mCommonDialog;
    }


    /**
     * Codes returned by getNetWorkType.
     */
    private static final int NETWORK_TYPE_INVALID = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    private static final int NETWORK_TYPE_2G = 2;
    private static final int NETWORK_TYPE_3G = 3;
    private static final int NETWORK_TYPE_4G = 4;
    private static final int NETWORK_TYPE_WAP = 5;
    private static final int NETWORK_TYPE_ETHERNET = 6;


    /**
     * Maps the active connection to one of the codes above: none or not connected gives 0, and a
     * type name of WIFI, MOBILE or ETHERNET is matched ignoring case. Any other type name leaves
     * mNetWorkType at its previous value, which is 0 before the first call.
     */
    private int getNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            mNetWorkType = NETWORK_TYPE_INVALID;
        } else {
            String nType = activeNetInfo.getTypeName();
            if (nType.equalsIgnoreCase("WIFI")) {
                mNetWorkType = NETWORK_TYPE_WIFI;
            } else if (nType.equalsIgnoreCase("MOBILE")) {
                // A mobile connection with a default proxy host counts as WAP. Without one, the
                // radio type decides between 4G and 3G.
                String apn = Proxy.getDefaultHost();
                if (TextUtils.isEmpty(apn)) {
                    if (isFastMobileNetwork()) {
                        mNetWorkType = NETWORK_TYPE_4G;
                    } else {
                        mNetWorkType = NETWORK_TYPE_3G;
                    }
                } else {
                    mNetWorkType = NETWORK_TYPE_WAP;
                }
            } else if (nType.equalsIgnoreCase("ETHERNET")) {
                mNetWorkType = NETWORK_TYPE_ETHERNET;
            }
        }

        return mNetWorkType;
    }


    /**
     * The 2G-class radio types (1xRTT, CDMA, GPRS, EDGE, iDEN) and unknown or unlisted types
     * return false. HSPA-family, UMTS, EVDO, eHRPD and LTE return true.
     */
    private boolean isFastMobileNetwork() {
        TelephonyManager teleman = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        switch (teleman.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending delayed messages such as MEDIA_STOP, TIMER or its posted Runnable are removed
        // first, so none of them runs against this destroyed activity.
        mWeakHandler.removeCallbacksAndMessages(null);
        if (null != mAudioRecordFunc) {
            mAudioRecordFunc.stopRecord();
        }

        if (null != mCommonDialog) {
            mCommonDialog.destory();
        }
        if (mFaceHelper != null) {
            // Frees the detector and clears the field after the preview can no longer use it here.
            mFaceHelper.unInit();
            mFaceHelper = null;
        }

        // Closes the shared prompt player that initMediaPlay set up.
        MediaPlayerUtil.getMediaPlayer().close();
    }

    /**
     * Copies the pixels into one reused buffer, sized from the first bitmap passed, so later
     * bitmaps must not need more bytes. Example: a 480 x 640 ARGB_8888 bitmap has 1920-byte rows
     * and needs 1,228,800 bytes. The returned array is the buffer's own, so the next call
     * overwrites it.
     */
    public byte[] getPixelsRgba(Bitmap bitmap) {
        if (buffer == null) {
            buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        }
        buffer.clear();
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    private ByteBuffer buffer;

    /**
     * Feature vector of the last face found in a checked frame.
     */
    private float[] mFaceFeatures;

    DetectFaceHelper mFaceHelper = null;
    private AutoFitSurfaceView mAutoSurfaceView;
    private CameraHelper mCameraHelper;

    private void sendOCR() {
        // Sends the recording for speech recognition with fixed request fields. The loading dialog
        // stays up until the callback dismisses it.
        showLoadingDialog("", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> params = new HashMap<>();
                params.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
                params.put("allowFailTimes", 3 + "");
                params.put("applicationChannel", "1");
                params.put("atomServiceBid", "1001");
                params.put("corder", "-1");
                params.put("ctype", "1");
                params.put("customerSerialNumber", "-1");
                params.put("failTimes", 0 + "");
                params.put("merchantCode", "-1");
                params.put("nodeBid", "-1");
                params.put("norder", "-1");
                params.put("processBid", "-1");
                params.put("productBid", "-1");
                params.put("data[sampleRate]", 1 + "");
                params.put("data[codec]", 3 + "");

                // The file part is added only if the recording exists; otherwise files stays null
                // and only the form fields are sent.
                HashMap<String, File> files = null;
                File file = new File(MEDIA_PCM_NAME);
                if (file.exists()) {
                    files = new HashMap<>();
                    files.put("data[file]", file);
                }

                ApiManager.ocr(BeginTestActivity.this, params, files, new OkHttpUtils.BaseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        dismissLoadingDialog();
                        LogUtils.e(TAG, "ocr success:" + response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int errCode = jsonObject.optInt("code");
                            // Code 200 carries the recognised text in data.text. Any other code
                            // takes the failed-answer path through errorPoint(false).
                            if (errCode == 200) {
                                String data = jsonObject.optJSONObject("data").optString("text");

                                Message msg = new Message();
                                msg.what = UPDATE_TEXT;
                                msg.obj = data;
                                mWeakHandler.sendMessage(msg);
                            } else {
                                errorPoint(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        dismissLoadingDialog();
                        LogUtils.e(TAG, "ASR 识别失败：" + e.getMessage());
                        errorPoint(false);
                        e.printStackTrace();
                    }
                });
            }
        }).start();
    }

    /**
     * The failure is counted and reported by the UPDATE_TEXT handler, once.
     */
    private void errorPoint(boolean data) {
        LogUtils.e("onFailure", "ocr:" + data);
        Message msg = new Message();
        msg.what = UPDATE_TEXT;
        msg.obj = data;
        mWeakHandler.sendMessage(msg);
    }

    private long mDetectFaceTime;
    /**
     * Same frame check as the callback in initCamera, with one difference. Only the rotation step
     * is guarded here, so an exception thrown by detection or decoding leaves this method.
     */
    Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (mstate_detect_face) {
                return;
            }

            if (System.currentTimeMillis() < mDetectFaceTime + 500) {
                return;
            }

            mDetectFaceTime = System.currentTimeMillis();
            Camera.Parameters parameters = camera.getParameters();
            int width = parameters.getPreviewSize().width;
            int height = parameters.getPreviewSize().height;
            LogUtils.e(TAG, "尺寸:" + width + ".." + height);
            YuvImage yuv = new YuvImage(data, parameters.getPreviewFormat(), width, height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            yuv.compressToJpeg(new Rect(0, 0, width, height), 50, out);
            byte[] rawImage = out.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
            if (null == bitmap) {
                return;
            }
            LogUtils.e(TAG, "bitmap尺寸:" + bitmap.getWidth() + ".." + bitmap.getHeight());
            Matrix matrix = new Matrix();
            Bitmap roBitmap = null;
            try {
                matrix.setRotate(270, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                roBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                LogUtils.e(TAG, "create bitmap Exception:" + e.getMessage());
            }

            if (null == roBitmap) {
                return;
            }
            ArrayList<Pair<float[], Rect>> data_face = mFaceHelper.getAllFaceFeaturesAndPos(roBitmap);
            LogUtils.e(TAG, "face num--:" + data_face.size());
            if (data_face.size() > 0) {
                mFaceFeatures = data_face.get(0).component1();
                compareFaceRect(data_face.get(0).component2(), roBitmap.getWidth());
            }
            bitmap.recycle();
            roBitmap.recycle();
        }
    };

    /**
     * 对比人脸检测框 是否在指定区域内
     *
     * @param rect       the face in the pixels of a frame frameWidth wide
     * @param frameWidth the turned frame's width
     */
    private void compareFaceRect(Rect rect, int frameWidth) {
        // The surface shows the frame scaled to its own width from its top left corner, keeping
        // the frame's aspect ratio (CameraHelper sets it), so one factor maps the face into the
        // view pixels of the mask.
        float scale = mAutoSurfaceView.getWidth() * 1f / frameWidth;
        // Example: a 1080-wide surface and a 480-wide turned frame give a scale of 2.25, so a face
        // at (100, 150, 300, 400) becomes (225, 337, 675, 900).
        rect = new Rect((int) (rect.left * scale), (int) (rect.top * scale), (int) (rect.right * scale), (int) (rect.bottom * scale));
        LogUtils.e(TAG, "检测人脸坐标值:" + rect.left + "." + rect.top + "." + rect.bottom + "." + rect.right);
        LogUtils.e(TAG, "人脸框坐标值:" + mMVLeft + "." + mMVTop + "." + (mMVTop + mMVHeight) + "." + (mMVLeft + mMVWidth));

        // The face must lie strictly inside the mask. With the mask from the initView example
        // (left 81, top 231, right 999, bottom 1200), the face above passes: 81 < 225, 231 < 337,
        // 900 < 1200 and 675 < 999. A face edge exactly on the mask edge fails.
        if (mMVLeft < rect.left && mMVTop < rect.top && mMVTop + mMVHeight > rect.bottom && mMVLeft + mMVWidth > rect.right) {
            LogUtils.e(TAG, "检测通过");
            // Marks the face step finished, which also stops further frame checks, and then tests
            // whether the voice step is finished too.
            mstate_detect_face = true;
            mMaskView.showRectResultText(Color.GREEN, Color.WHITE, mMVTop, mMVLeft, mMVWidth, mMVHeight, "检测通过", Color.GREEN, 50);
            check_result();
        }
    }

    private Boolean mstate_detect_face = false;
    private Boolean mstate_voice = false;

    /**
     * Returns true only when data equals one of the listed answers exactly, with no trimming or
     * partial matching; null returns false.
     */
    private boolean checkVoice(String data) {
        for (String value : mArrayVoice) {
            if (value.equals(data)) {
                return true;
            }
        }
        return false;
    }

    private String[] mArrayVoice = new String[]{"同意", "同意的", "是", "是的", "是这样", "是这样的", "好", "行", "可以", "认可", "认可的", "对", "对的", "正确",
            "证券", "了解", "姚姐", "瑶姐", "窑姐", "梁姐", "聊解", "姚姐", "幺", "似", "思", "四", "肆", "式", "使"};

    /**
     * Completes the test only after both steps are finished, whichever comes last. The dialog is
     * shown through the handler rather than directly from here.
     */
    private void check_result() {
        if (!mstate_detect_face) {
            return;
        }

        if (!mstate_voice) {
            return;
        }

        SY_STATE = true;
        mWeakHandler.sendEmptyMessage(DIALOG_SHOW_DIALOG);
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep it alive.
     * onDestroy removes them.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<BeginTestActivity> mActivity;

        public WeakHandler(BeginTestActivity activity) {
            mActivity = new WeakReference<BeginTestActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEDIA_STOP:
                    // Stops the running recording. Its verdict comes back through
                    // AudioRecordFunc's listener as an UPDATE_TEXT message.
                    mActivity.get().mAudioRecordFunc.stopRecordAndFile();
                    mActivity.get().showLoadingDialog("", true);
                    break;
                case MEDIA_STOP_EXCEPTION:
                    // A recorder that failed to start counts as the voice step being finished, so
                    // the face check alone can complete the test.
                    Toast.makeText(mActivity.get(), "录音异常", Toast.LENGTH_SHORT).show();
                    mActivity.get().mstate_voice = true;
                    mActivity.get().check_result();
                    break;
                case UPDATE_TEXT:
                    LogUtils.e(TAG, "ASR识别结果：" + msg.obj.toString());
                    // A recognised answer is saved under "is_audio", counted as one upload with
                    // result 1 and reported. The voice step is then marked finished.
                    if ((Boolean) msg.obj) {
                        mActivity.get().mIsDetectSuccess = true;
                        SharedPreferencesUtils.save(mActivity.get(), "is_audio", "true");
                        if (mActivity.get().processInfo == null) {
                            mActivity.get().processInfo = mActivity.get().getProcessInfo(1001, 0, 1, 0);
                        }
                        if (mActivity.get().processInfo != null) {
                            mActivity.get().processInfo.setUploadTimes(mActivity.get().processInfo.getUploadTimes() + 1);//上传次数+1
                            mActivity.get().processInfo.setResult(1);//识别结果成功
                            mActivity.get().processInfo.setFailReason(msg.obj.toString());
                        }
                        mActivity.get().point(mActivity.get().processInfo);
                        mActivity.get().mTvLy.setTextColor(mActivity.get().getResources().getColor(R.color.range_blue));
                        mActivity.get().mstate_voice = true;
                        mActivity.get().check_result();
                    } else {
                        // A failed answer is counted as one upload and one failure and reported.
                        // The record is created once with result 2 and reused, so the counts add
                        // up across attempts.
                        if (mActivity.get().processInfo == null) {
                            mActivity.get().processInfo = mActivity.get().getProcessInfo(1001, 0, 2, 0);
                        }
                        if (mActivity.get().processInfo != null) {
                            mActivity.get().processInfo.setUploadTimes(mActivity.get().processInfo.getUploadTimes() + 1);//上传次数+1
                            mActivity.get().processInfo.setFailTimes(mActivity.get().processInfo.getFailTimes() + 1);
                            mActivity.get().processInfo.setFailReason(msg.obj.toString());
                        }
                        mActivity.get().point(mActivity.get().processInfo);

                        // Retry while fewer than 2 failures have been retried. Example: the first
                        // failure raises the count to 1 and the second to 2, each replaying prompt
                        // 1 with count reset to 3. The third failure finishes the voice step
                        // without a retry.
                        if (mActivity.get().mVoice_error_count < 2) {
                            mActivity.get().mVoice_error_count++;
                            mActivity.get().mStateVoice = false;
                            mActivity.get().count = 3;
                            mActivity.get().mVoiceType = 1;
                            if (mActivity.get().mStateFront) {
                                MediaPlayerUtil.getMediaPlayer().playTips(mActivity.get(), mActivity.get().mVoiceType);
                            }
                            mActivity.get().mTvLy.setTextColor(mActivity.get().getResources().getColor(R.color.red));
                            // Restores the hint layout with the retry text until the next
                            // recording starts and posts UPDATE_STATE_VOICE.
                            mActivity.get().mTvLy.setVisibility(View.GONE);
                            mActivity.get().mTvHint.setVisibility(View.VISIBLE);
                            mActivity.get().mTvHint.setText(mActivity.get().SPEAK_ERROR);
                            mActivity.get().mImgLy.setVisibility(View.GONE);
                            mActivity.get().mDetectView.setVisibility(View.INVISIBLE);
                        } else {
                            mActivity.get().mstate_voice = true;
                            mActivity.get().check_result();
                        }
                    }
                    break;
                case TIMER:
                    // Trace with count at 3: the first tick sets 2 and schedules another, the
                    // second sets 1 and posts the end image after 800 ms. The animation therefore
                    // ends about 2.8 s after recording starts.
                    mActivity.get().count--;
                    if (mActivity.get().count > 1) {
                        sendEmptyMessageDelayed(TIMER, 1000);
                    } else {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.get().mDetectView.setImageResource(R.drawable.detect_end);
                            }
                        }, 800);
                    }
                    break;
                // Both steps are finished; shows the closing dialog.
                case DIALOG_SHOW_DIALOG:
                    mActivity.get().showAlertDialogREQUER();
                    break;
                case DIALOG_SHOW_NET:
                    mActivity.get().showAlertDialog();
                    break;
                case UPDATE_STATE_TEXT:
                    mActivity.get().mTvHint.setText(mActivity.get().SPEAK_ERROR);
                    mActivity.get().mTvHint.setVisibility(View.VISIBLE);
                    mActivity.get().mTvLy.setVisibility(View.GONE);
                    break;
                // Switches to the recording view: hides the hint and shows the recording image,
                // its text and the detect animation.
                case UPDATE_STATE_VOICE:
                    mActivity.get().mTvHint.setVisibility(View.GONE);
                    mActivity.get().mImgLy.setVisibility(View.VISIBLE);
                    mActivity.get().mTvLy.setVisibility(View.VISIBLE);
                    mActivity.get().mDetectView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }


}
