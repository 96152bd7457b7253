/*
 * Hosts the waiting screen for a queued video call. onCreate validates the GlobalModel passed in
 * the intent and asks QueueManager for a route. QueueManager then drives the screen through the
 * IQueueCallBack methods: loading, queue position, agent calling, call completed and error. A
 * one-second Timer posts MSG_TIME_UPDATE to a weakly held Handler, which counts the estimate down,
 * overtime up, or call time up. Losing the network stops the timer and turns the bottom button
 * into a reload button, marked by its tag. Each exit sets a result: a code and msg pair, or
 * connection details on success.
 */
package com.pelnerex.ai.doublerecordapi.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnerex.ai.commonlib.ChatConfig;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.LogUtils;
import com.pelnerex.ai.commonlib.utils.NetworkUtils;
import com.pelnerex.ai.commonlib.utils.PlaySoundUtil;
import com.pelnerex.ai.commonlib.view.CommonDialog;
import com.pelnerex.ai.commonlib.view.LoadingDialog;
import com.pelnerex.ai.doublerecordapi.QueueManager;
import com.pelnerex.ai.doublerecordapi.R;
import com.pelnerex.ai.doublerecordapi.callback.IQueueCallBack;
import com.pelnerex.ai.doublerecordapi.model.GlobalConfig;
import com.pelnerex.ai.doublerecordapi.model.GlobalModel;
import com.pelnerex.ai.doublerecordapi.model.MsxfChatResult;
import com.pelnerex.ai.doublerecordapi.receiver.NetworkReceiver;
import com.pelnerex.ai.doublerecordapi.receiver.NetworkStateHelper;
import com.pelnerex.ai.commonlib.utils.StringUtil;
import com.pelnerex.ai.commonlib.utils.UIAction;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class QueueActivity extends ChatBaseActivity implements View.OnClickListener, IQueueCallBack {

    private static final String TAG = QueueActivity.class.getSimpleName();
    private static final int MSG_TIME_UPDATE = 1;
    public static final int REQUESET_CODE = 20;
    private LoadingDialog mLoadingDialog;

    /**
     * The handler holds the activity only through a WeakReference, so a queued tick does not keep
     * a destroyed activity reachable. It is built on the thread constructing the activity, so
     * ticks are handled on that thread's Looper.
     */
    private final WeakHandler mWeakHandler = new WeakHandler(QueueActivity.this);

    /**
     * Recreated by initTimer; noNetworkView and reset cancel it and null it out together with
     * mTimerTask.
     */
    private Timer mTimer;

    private TimerTask mTimerTask;

    /**
     * mCancleView serves as the end-queue button, the end-call button and the reload button; its
     * tag decides which, with mReload meaning reload.
     */
    private TextView mWaitNumView, mWaitTimeView, mCancleView;

    private CommonDialog mCommonDialog;

    /**
     * Last positive queue position shown; the 300-seconds-per-position estimate is recomputed only
     * when a new value differs from this one.
     */
    private int mQueueNum = 0;
    private ImageView mCallImageV;
    private AnimationDrawable mAnimationDrawable;
    /**
     * Set once an agent starts calling and cleared on network loss; it switches the timer to call
     * time and the exit dialog to the cancel-call flow.
     */
    private boolean isCalling;

    /**
     * Counts the estimate down. overtimeSeconds counts overtime up once the estimate hits 0, and
     * callSeconds counts up while calling.
     */
    private long queueSeconds;//初始等待时间
    private int callSeconds;
    private int overtimeSeconds;
    /**
     * Set by noNetworkView and cleared by onQueueComplete; a click on the reload button only acts
     * while it is set.
     */
    private boolean isDisconnect = false;//网络断开

    private final String mReload = "reload";

    /**
     * Filled in initSDK from the intent; the completion and cancel-call paths read it after
     * validation has passed.
     */
    private GlobalModel config;

    /** Set when the user leaves; the leaving path then sets the result itself. */
    private boolean isUserExit;

    @Override
    protected void onStart() {
        super.onStart();
        //防止锁屏
        Window window = getWindow();
        // The screen stays awake only between onStart and onStop, so a long wait is not cut short
        // by the screen locking.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //取消防止锁屏
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private CommonDialog getDialog() {
        // Lazily fetched; the dialog listeners below call mCommonDialog directly and rely on this
        // having set it.
        if (mCommonDialog == null) {
            mCommonDialog = CommonDialog.getInstance();
        }
        return mCommonDialog;
    }

    private String agentUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        setContentView(R.layout.sdk_activity_queue);
        //删除旧日志
        LogUtils.delLog();
        // initView must run first, because initSDK and noNetworkView write to the views it looks
        // up; initSDK may already finish the activity, yet the listener is still registered and is
        // removed in onDestroy.
        initView();
        initSDK();
        NetworkStateHelper.getInstance().init(this);
        mNetworkListener = new NetworkReceiver.IOnNetworkStateChangedListener() {
            @Override
            public void onDisconnected() {
                // A disconnect informs QueueManager and switches to the no-network view;
                // reconnecting only restores labels, and the timer restarts when onQueueComplete
                // arrives.
                setNetworkStatus(false);
                noNetworkView();
            }

            @Override
            public void onChangeToMobile() {
                setNetworkStatus(true);
            }

            @Override
            public void onChangeToWifi() {
                setNetworkStatus(true);
            }
        };
        NetworkStateHelper.getInstance().register(mNetworkListener);
    }

    private NetworkReceiver.IOnNetworkStateChangedListener mNetworkListener;

    /**
     * Work is posted with runOnUiThread because it touches views. For false, only QueueManager is
     * told; the offline view itself comes from noNetworkView.
     */
    private void setNetworkStatus(final boolean isConn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isConn) {
                    mWaitNumView.setText(R.string.sdk_queue_wait);
                    mCancleView.setText(R.string.sdk_end_queuing);
                    mCancleView.setTag("");
                    mCallImageV.setBackgroundResource(R.drawable.sdk_call_animation);
                }
                QueueManager.getInstance().setNetworkStatus(isConn);
            }
        });
    }

    private void initView() {
        //设置标题
        UIAction.setTitle(this, R.string.sdk_queue_wait_title);
        UIAction.setTitleBarLeftImgBtn(getWindow().getDecorView(), R.drawable.back, this);
        mWaitNumView = (TextView) findViewById(R.id.sdk_queue_show);
        mWaitTimeView = (TextView) findViewById(R.id.sdk_queue_time);
        mCallImageV = (ImageView) findViewById(R.id.sdk_ico_view);
        // Captures the layout's own background, so the cast requires that background to be an
        // AnimationDrawable.
        mAnimationDrawable = (AnimationDrawable) mCallImageV.getBackground();
        mCancleView = (TextView) findViewById(R.id.sdk_cancel_view);
        mCancleView.setOnClickListener(this);
    }

    /**
     * Stops the timer so the countdown freezes, hides the time, and turns the bottom button into a
     * reload button through its tag. isCalling is cleared, so a later back press shows the
     * queue-exit dialog, and ringing stops.
     */
    private void noNetworkView() {
        isDisconnect = true;
        //网络断开之后,取消掉定时任务
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mWaitTimeView.setVisibility(View.GONE);
        mWaitNumView.setText(R.string.sdk_network_no);
        mCancleView.setText(R.string.sdk_reload);
        mCallImageV.setBackgroundResource(R.drawable.no_network);
        mCancleView.setTag(mReload);
        isCalling = false;
        PlaySoundUtil.getInstance().stopMusic();
    }

    /**
     * Sets the first visuals from current connectivity, then checks the required GlobalModel
     * fields in order. The first empty field, or a missing model, toasts and finishes with code
     * 500. Merchant code, merchant key and userId are not among the checked fields.
     */
    private void initSDK() {
        boolean network = NetworkUtils.isNetWork(this);
        if (!network) {
            noNetworkView();
        } else {
            mCallImageV.setBackgroundResource(R.drawable.sdk_call_animation);
            mCancleView.setText(R.string.sdk_end_queuing);
            mCancleView.setTag("");
        }


        GlobalConfig globalConfig = GlobalConfig.getInstance();
        config = (GlobalModel) getIntent().getSerializableExtra("globalModel");
        if (config != null) {
            if (TextUtils.isEmpty(config.getAppId())) {
                toast("appId不能为空");
                return;
            }
            if (TextUtils.isEmpty(config.getUserName())) {
                toast("姓名不能为空");
                return;
            }
            if (TextUtils.isEmpty(config.getUserPhone())) {
                toast("手机号不能为空");
                return;
            }
            if (TextUtils.isEmpty(config.getCardType())) {
                toast("证件类型不能为空");
                return;
            }
            if (TextUtils.isEmpty(config.getCardNo())) {
                toast("证件号不能为空");
                return;
            }
            if (TextUtils.isEmpty(config.getSex())) {
                toast("性别不能为空");
                return;
            }
            if (TextUtils.isEmpty(config.getCardValidity())) {
                toast("证件有效期不能为空");
                return;
            }
            if (TextUtils.isEmpty(config.getFacePath())) {
                toast("人脸比对底图不能为空");
                return;
            }
            if (TextUtils.isEmpty(config.getProductCode())) {
                toast("产品编码不能为空");
                return;
            }
            if (TextUtils.isEmpty(config.getProductName())) {
                toast("产品名称不能为空");
                return;
            }
            if (TextUtils.isEmpty(config.getIntegratorCode())) {
                toast("渠道编码不能为空");
                return;
            }
            if (TextUtils.isEmpty(config.getChannelType())) {
                toast("渠道类型不能为空");
                return;
            }
        } else {
            toast("缺少参数，请参考SDK集成文档");
            return;
        }
        // Signing uses the merchant code and key, and the model's JSON is stored for the video
        // call before the route request; QueueManager reports back through the callbacks on this
        // activity.
        ChatConfig.setSignConfig(config.getMerchantCode(), config.getMerchantKey(), false);
        String userId = config.getUserId();
        globalConfig.setVideoCallParameter(config.toJson());
        QueueManager.getInstance().getRoute(config.getMerchantCode(), userId, globalConfig, this);
    }

    /**
     * Shows the message and finishes with RESULT_CANCELED, code 500 and that same message as msg.
     */
    private void toast(String desc) {
        Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
        Intent intent = resultIntent(500, desc);
        finish(RESULT_CANCELED, intent);
    }

    @Override
    public void onStartFindQueue() {
        // The loading dialog instance is reused if one is already held; onQueueComplete,
        // onCancelFindQueue and reset destroy and clear it.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.getInstance();
        }
        mLoadingDialog.showDialog(this, "", false);
    }

    @Override
    public void onCancelFindQueue() {
        if (mLoadingDialog != null) {
            mLoadingDialog.destory();
            mLoadingDialog = null;
        }
        PlaySoundUtil.getInstance().stopMusic();
        // If the user is leaving through the exit dialog, that path has set or will set the
        // result, so no second result is written here.
        if (!isUserExit) {
            finish(RESULT_CANCELED, resultIntent(500, "取消"));
        }
    }

    @Override
    public void onQueueComplete(int queueIndex) {
        // A queue result means the connection is back, so the flag clears and initTimer restarts
        // ticking from scratch.
        isDisconnect = false;
        initTimer();
        updataQueueInfo(queueIndex);
        if (mLoadingDialog != null) {
            mLoadingDialog.destory();
            mLoadingDialog = null;
        }
    }

    @Override
    public void upDataQueueInfo(int queueIndex) {
        updataQueueInfo(queueIndex);
    }

    @Override
    public void onStartAgentCalling(String agentUserName) {
        // Clearing the tag means a click on the button opens the exit dialog rather than acting as
        // reload.
        mCancleView.setTag("");
        this.agentUserName = agentUserName;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlaySoundUtil.getInstance().playMusic(QueueActivity.this);
                // initSDK replaced the layout's background, so the one shown now is started.
                if (mCallImageV.getBackground() instanceof AnimationDrawable) {
                    mAnimationDrawable = (AnimationDrawable) mCallImageV.getBackground();
                    mAnimationDrawable.start();
                }
                isCalling = true;
                mWaitNumView.setText(getString(R.string.sdk_calling_text));
                mCancleView.setText(getString(R.string.sdk_end_call));
            }
        });
    }

    @Override
    public void onAgentCallCompleted(int code, String roomId, String serialNumber) {
        if (mCommonDialog != null) {
            mCommonDialog.destory();
            mCommonDialog = null;
        }

        PlaySoundUtil.getInstance().stopMusic();
        // The launching intent is reused, so the caller gets its original extras plus these. With
        // a null serialNumber, the "" concatenation yields the string "null".
        Intent intent = getIntent();
        intent.putExtra("serialNumber", "" + serialNumber);
        intent.putExtra("roomId", roomId);
        intent.putExtra("facePath", config.getFacePath());
        intent.putExtra("appId", config.getAppId());
        intent.putExtra("idcardNumber", config.getCardNo());
        intent.putExtra("idcardValidity", config.getCardValidity());
        intent.putExtra("merchantCode", config.getMerchantCode());
        intent.putExtra("title", config.getTitle());
        intent.putExtra("secretKey", config.getSecretKey());
        intent.putExtra("serverURI", config.getServerURI());
        // reset runs before finish so that the timer, handler messages and dialogs are gone before
        // the activity is torn down.
        setResult(RESULT_OK, intent);
        reset();
        finish();
    }

    @Override
    public void onError(final MsxfChatResult msxfChatResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only informs the user; the activity stays open and the queue state is unchanged.
                Toast.makeText(QueueActivity.this, msxfChatResult.errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A cancelled Timer cannot schedule again and a cancelled TimerTask cannot be rescheduled, so
     * both are replaced whenever a timer already exists.
     */
    private void initTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        } else {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mWeakHandler.sendEmptyMessage(MSG_TIME_UPDATE);
                }
            };
        }
        // First tick after one second, then one every second.
        mTimer.schedule(mTimerTask, 1000, 1000);
    }


    /**
     * Runs on the UI thread and resets overtime. A positive position sets the estimate to 300
     * seconds per place only when it changes: 3 gives 900 s, and a repeated 3 keeps the running
     * countdown. A position of 0 or less sets the estimate to 0, so the next tick counts overtime.
     */
    private void updataQueueInfo(final int queueIndex) {
        if (mWaitNumView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    overtimeSeconds = 0;//清空超时时间
                    if (queueIndex > 0) {
                        if (mQueueNum != queueIndex) {
                            queueSeconds = queueIndex * 300;
                        }
                        mQueueNum = queueIndex;
                    } else {
                        queueSeconds = 0;
                    }
                    if (mWaitTimeView.getVisibility() != View.VISIBLE) {
                        mWaitTimeView.setVisibility(View.VISIBLE);
                    }

                    // While a call is ringing, the position update only changes the counters and
                    // leaves the calling labels on screen.
                    if (!isCalling) {
                        mCancleView.setText(R.string.sdk_end_queuing);
                        mCancleView.setTag("");
                        // The formatted resource holds the position; Html.fromHtml renders the
                        // markup inside it.
                        mWaitNumView.setText(Html.fromHtml(StringUtil.getNotNullString(getString(R.string.sdk_waitting_queue_one, queueIndex))));
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Both title-bar back controls open the exit dialog, the same as the back key.
        int id = v.getId();
        if (id == R.id.sdk_title_left_img_btn || id == R.id.sdk_title_left_text) {//返回
            showAlertDialog();
        } else if (id == R.id.sdk_cancel_view) {
            Object tag = v.getTag();
            if (tag != null && mReload.equals(tag.toString())) {//检查网络
                // With the reload tag but no disconnect recorded, the click does nothing. On
                // reload, the queue labels come back and QueueManager is told the network is up;
                // the timer waits for onQueueComplete.
                if (isDisconnect) {
                    v.setTag("");
                    mCallImageV.setBackgroundResource(R.drawable.sdk_call_animation);
                    mWaitNumView.setText(R.string.sdk_queue_wait);
                    mCancleView.setText(R.string.sdk_end_queuing);
                    QueueManager.getInstance().setNetworkStatus(true);
                }
            } else {
                showAlertDialog();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that leaving always goes through the confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showAlertDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出提示
     */
    private void showAlertDialog() {
        // In both dialogs, OnConfirmListener only dismisses the dialog, while OnCancelListener
        // carries out the exit.
        if (isCalling) {
            //正在通话中,取消通话
            getDialog().showDialog(this, null, getString(R.string.sdk_confirm_exit_call), "取消", "确定", getResources().getColor(R.color.left_btn_color), getResources().getColor(R.color.right_btn_color), new CommonDialog.ConfirmListener() {
                @Override
                public void OnConfirmListener() {
                    mCommonDialog.destory();
                }

                @Override
                public void OnCancelListener() {
                    mCommonDialog.destory();
                    PlaySoundUtil.getInstance().stopMusic();
                    // Set before cancelAndFinish, so an onCancelFindQueue it triggers skips its
                    // own finish.
                    isUserExit = true;
                    QueueManager.getInstance().cancelAndFinish(true, false);
                    // Without an agent name the server cannot be told which seat to cancel, so the
                    // activity finishes at once with code 500.
                    if (TextUtils.isEmpty(agentUserName)) {
                        finish(RESULT_CANCELED, resultIntent(500, "返回数据错误"));
                    } else {
                        //执行取消任务
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("seatAccountNumber", agentUserName);
                                params.put("merchantCode", config.getMerchantCode());
                                ApiManager.cancelCalling(QueueActivity.this, params, new OkHttpUtils.BaseCallback<String>() {
                                    @Override
                                    public void onSuccess(String value) {
                                        LogUtils.e(TAG, "执行取消呼叫接口成功");
                                        finish(RESULT_CANCELED, resultIntent(200, "取消成功"));
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        LogUtils.e(TAG, "执行取消呼叫接口失败，" + e.getMessage());
                                        finish(RESULT_CANCELED, resultIntent(500, "取消失败"));
                                    }
                                });
                            }
                        }).start();
                    }
                }
            });
        } else {
            //取消排队
            getDialog().showDialog(this, null, getString(R.string.sdk_confirm_exit_queue), "取消", "确定", getResources().getColor(R.color.left_btn_color), getResources().getColor(R.color.right_btn_color), new CommonDialog.ConfirmListener() {
                @Override
                public void OnConfirmListener() {
                    mCommonDialog.destory();
                }

                @Override
                public void OnCancelListener() {
                    mCommonDialog.destory();
                    isUserExit = true;
                    QueueManager.getInstance().cancelAndFinish(true, false);
                    PlaySoundUtil.getInstance().stopMusic();
                    finish(RESULT_CANCELED, resultIntent(500, "正常退出"));
                }
            });
        }
    }

    /**
     * Stops the timer and task, drops every pending handler message and callback, and destroys
     * both dialogs. Each step checks for null and clears the field, so a second call after an
     * earlier reset does nothing.
     */
    private void reset() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mWeakHandler != null) {
            mWeakHandler.removeMessages(MSG_TIME_UPDATE);
            mWeakHandler.removeCallbacksAndMessages(null);
        }
        if (mCommonDialog != null) {
            mCommonDialog.destory();
            mCommonDialog = null;
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.destory();
            mLoadingDialog = null;
        }
    }


    /**
     * Each tick advances exactly one counter. Call time goes up while calling; otherwise the
     * estimate counts down. With queueSeconds 2, ticks show 1 and then 0 as "预计等待", and the third
     * tick shows overtime 1.
     */
    private void handMessage(Message message) {
        if (message == null) {
            return;
        }
        switch (message.what) {
            case MSG_TIME_UPDATE://等待计时
                if (mWaitTimeView != null) {
                    if (isCalling) {//通话计时
                        callSeconds++;
                        mWaitTimeView.setText(StringUtil.formatTimeMS(callSeconds));
                    } else {//计算排队的时间
                        if (queueSeconds > 0) {
                            queueSeconds--;
                            String time = StringUtil.formatLongToTimeStr(queueSeconds);
                            mWaitTimeView.setText("预计等待 " + time);
                        } else {//计算超时排队的时间
                            overtimeSeconds++;
                            mWaitTimeView.setText("超时等待 " + StringUtil.formatTimeMS(overtimeSeconds));
                        }
                    }
                }
                break;
        }
    }

    /**
     * The caller reads the extras "code" (an int) and "msg" (a String) from the result.
     */
    private Intent resultIntent(int code, String desc) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.putExtra("msg", desc);
        return intent;
    }

    /**
     * Shared exit used by the validation, cancel and error paths: it logs the code, sets the
     * result, then finishes.
     */
    private void finish(int code, Intent intent) {
        LogUtils.e(TAG, "finish：" + code);
        setResult(code, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps NetworkStateHelper from calling into a destroyed activity, and reset
        // stops the timer ticks.
        super.onDestroy();
        NetworkStateHelper.getInstance().unRegister(mNetworkListener);
        reset();
    }

    /**
     * Static, so it holds no implicit reference to the outer activity; messages are dropped once
     * the activity has been collected.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<QueueActivity> mActivity;

        public WeakHandler(QueueActivity activity) {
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
}
