/*
 * Keeps one shared loading dialog with an optional tip line. The Dialog object is created on the
 * first showDialog and reused until destory. Each call inflates a fresh view into it and shows it
 * again.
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
 * 加载loading dialog
 */

public class LoadingDialog {
    private Dialog mDialog;

    private volatile static LoadingDialog mInstance;

    /**
     * 单例
     * @return
     */
    public static LoadingDialog getInstance() {
        if (mInstance == null) {
            synchronized (LoadingDialog.class) {
                if (mInstance == null) {
                    mInstance = new LoadingDialog();
                }
            }
        }
        return mInstance;
    }

    public void showDialog(Context context, String tip) {
        showDialog(context, tip, false);
    }

    public void showDialog(Context context, String tip, boolean cancelable) {

        // Style, outside-touch and cancelable settings are applied only when the Dialog is first
        // created; later calls reuse it with the context from that first call.
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.sdk_round_dialog_style);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(cancelable);
        }
        // A dialog already on screen is closed before the new view is set and it is shown again.
        if (mDialog.isShowing()) {
            mDialog.cancel();
        }
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View mRootView = mLayoutInflater.inflate(R.layout.sdk_view_round_dialog, null);
        TextView mTipView = mRootView.findViewById(R.id.sdk_tip_view);
        // A null or empty tip hides the tip view, leaving only the layout's loading content.
        if (!StringUtil.isNullOrEmpty(tip)) {
            mTipView.setText(tip);
        } else {
            mTipView.setVisibility(View.GONE);
        }
        mDialog.setContentView(mRootView);
        mDialog.show();
    }

    /**
     * 释放资源
     */
    public void destory() {
        // Clears both the dialog and the shared instance, so the next show builds a new Dialog for
        // the context it is given.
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

}
