/*
 * Shows one confirm/cancel dialog at a time through a single shared instance. All show overloads
 * end in the ten-argument showDialog. It stores the listener, cancels any dialog still showing,
 * inflates a fresh layout, fills in the texts and colors, and shows the result. Clicks on any of
 * the three buttons come back to onClick on the same instance. onClick closes the dialog and then
 * calls the listener stored by the latest showDialog. destory drops both the dialog and the shared
 * instance, so the next getInstance builds a new object.
 */
package com.pelnerex.ai.commonlib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelnerex.ai.commonlib.R;
import com.pelnerex.ai.commonlib.utils.StringUtil;

/**
 * 带有确认取消的dialog
 */

public class CommonDialog implements View.OnClickListener {
    private Dialog mDialog;

    /**
     * Marked volatile for the double-checked locking in getInstance, so a thread that reads it as
     * non-null sees a fully constructed object.
     */
    private volatile static CommonDialog mInstance;

    /**
     * Only DIALOG_STYLE_SINGLE changes the layout; this value, like any other value, leaves the
     * inflated views as they are.
     */
    public static final int DIALOG_STYLE_DEFAULT = 1;//默认显示 样式

    public static final int DIALOG_STYLE_SINGLE = 2;//单个按钮 样式

    /**
     * Replaced on every showDialog call and shared by all three buttons, so a click reports to
     * whichever listener was passed last.
     */
    private ConfirmListener mConfirmListener;

    /**
     * 单例模式
     * @return
     */
    public static CommonDialog getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock keeps two threads that both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (CommonDialog.class) {
                if (mInstance == null) {
                    mInstance = new CommonDialog();
                }
            }
        }
        return mInstance;
    }

    /**
     * @param context 传入Activity的context
     * @param title   标题
     * @param content 内容
     */
    public void showDialog(Context context, String title, String content, ConfirmListener confirmListener) {
        // Empty labels and colors of -1 tell the full overload to keep the layout's own button
        // texts and colors.
        showDialog(context, DIALOG_STYLE_DEFAULT, title, content, "", "", "", -1, -1, confirmListener);
    }

    /**
     * @param context         传入Activity的context
     * @param title           标题
     * @param content         内容
     * @param confirmBtnStr   确定按钮内容
     * @param cancelBtnStr    取消按钮内容
     * @param confirmBtnColor 确定按钮颜色
     * @param cancelBtnColor  取消按钮颜色
     * @param confirmListener  回调接口
     */
    public void showDialog(Context context, String title, String content, String confirmBtnStr, String cancelBtnStr,
                           int confirmBtnColor, int cancelBtnColor, ConfirmListener confirmListener){
        showDialog(context, DIALOG_STYLE_DEFAULT, title, content, confirmBtnStr, cancelBtnStr, "",
                confirmBtnColor, cancelBtnColor, confirmListener);
    }


    /**
     * @param context      传入Activity的context
     * @param title        标题
     * @param confirmBtnStr 确定按钮内容
     * @param confirmListener  回调接口
     */
    public void showSingleDialog(Context context, String title, String confirmBtnStr, ConfirmListener confirmListener) {
        // Content "" hides the content view; the button label travels in singleConfirmBtnStr, the
        // only text the single-button style uses.
        showDialog(context, DIALOG_STYLE_SINGLE, title, "", "", "", confirmBtnStr, -1, -1, confirmListener);
    }

    /**
     * @param context         传入Activity的context
     * @param title           标题
     * @param content         内容
     * @param confirmBtnStr   确定按钮内容
     * @param cancelBtnStr    取消按钮内容
     * @param confirmBtnColor 确定按钮颜色
     * @param cancelBtnColor  取消按钮颜色
     * @param confirmListener  回调接口
     */
    public void showDialog(Context context, int dialogStyle, String title, String content, String confirmBtnStr, String cancelBtnStr,
                           String singleConfirmBtnStr, int confirmBtnColor, int cancelBtnColor, ConfirmListener confirmListener) {

        // A null content returns before anything changes, so the previous dialog and listener stay
        // as they were; an empty content passes and only hides the content view.
        if (content == null){
            return;
        }
        mConfirmListener = confirmListener;
        // Only one Dialog is held, so a dialog still showing is cancelled before the field is
        // overwritten by the new one.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
        // A new Dialog is built on each call, bound to the context passed in.
        mDialog = new Dialog(context, R.style.sdk_common_dialog_style);
        // Neither the back key nor an outside touch closes it, so a button click or destory is the
        // way it ends.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        View mRootView = LayoutInflater.from(context).inflate(R.layout.sdk_view_common_dialog, null);
        TextView mTitleView = mRootView.findViewById(R.id.sdk_title_view);
        TextView mContentView = mRootView.findViewById(R.id.sdk_content_tip_view);
        View mLevelView = mRootView.findViewById(R.id.sdk_level_view);
        View mBottomView = mRootView.findViewById(R.id.sdk_bottom_view);
        //设置dialog样式
        if(dialogStyle == DIALOG_STYLE_SINGLE){
            // The single style hides the two-button row and shows the bottom row that holds the
            // single confirm button.
            mLevelView.setVisibility(View.GONE);
            mBottomView.setVisibility(View.VISIBLE);
        }

        TextView mConfirmBtn = mRootView.findViewById(R.id.sdk_btn_ok);
        TextView mCancelBtn = mRootView.findViewById(R.id.sdk_btn_cancel);
        TextView singleConfirmBtn = mRootView.findViewById(R.id.sdk_btn_single_confirm);
        //设置按钮的颜色
        if (confirmBtnColor != -1 && confirmBtnColor != 0) {
            mConfirmBtn.setTextColor(confirmBtnColor);
        }
        if (cancelBtnColor != -1 && cancelBtnColor != 0) {
            mCancelBtn.setTextColor(cancelBtnColor);
        }

        // All three buttons route to this instance's onClick, which tells them apart by view id.
        mConfirmBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        singleConfirmBtn.setOnClickListener(this);

        // A null or empty title hides the title view instead of showing a blank line.
        if (StringUtil.isNullOrEmpty(title)) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(StringUtil.getNotNullString(title));
        }
        if (StringUtil.isNullOrEmpty(content)) {
            mContentView.setVisibility(View.GONE);
        } else {
            mContentView.setVisibility(View.VISIBLE);
            mContentView.setText(StringUtil.getNotNullString(content));
        }

        // An empty label keeps the text defined in the layout.
        if (!StringUtil.isNullOrEmpty(confirmBtnStr)) {
            mConfirmBtn.setText(StringUtil.getNotNullString(confirmBtnStr));
        }

        if (!StringUtil.isNullOrEmpty(cancelBtnStr)) {
            mCancelBtn.setText(StringUtil.getNotNullString(cancelBtnStr));
        }


        if(!StringUtil.isNullOrEmpty(singleConfirmBtnStr)){
            singleConfirmBtn.setText(singleConfirmBtnStr);
        }

        // The view must be set before show so the dialog opens with the filled-in layout.
        mDialog.setContentView(mRootView);
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This runs before the callback, so a dialog opened by the callback through showDialog
        // stays open.
        if (mDialog != null && mDialog.isShowing()) {
            // The field is cleared after cancelling, so a later destory finds nothing to dismiss.
            mDialog.cancel();
            mDialog = null;
        }
        // The two-button OK and the single confirm button both report as a confirm.
        if (id == R.id.sdk_btn_ok || id == R.id.sdk_btn_single_confirm) {
            mConfirmListener.OnConfirmListener();
        } else if (id == R.id.sdk_btn_cancel) {
            mConfirmListener.OnCancelListener();
        }
    }

    /**
     * Dismisses any showing dialog and clears the shared instance. The next getInstance returns a
     * new object, while references that callers still hold keep pointing at the old one.
     */
    public void destory() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        if (mInstance != null) {
            mInstance = null;
        }
    }

    //点击回调接口
    public interface ConfirmListener {
        /**
         * 用户点击了确认按钮的回调接口
         */
        void OnConfirmListener();

        /**
         * 用户点击了取消按钮的回调接口
         */
        void OnCancelListener();
    }

}
