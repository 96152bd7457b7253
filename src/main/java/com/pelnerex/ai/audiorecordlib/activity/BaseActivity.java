package com.pelnerex.ai.audiorecordlib.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnerex.ai.commonlib.view.LoadingDialog;

/** Base of the pre-check screens: shows and hides the SDK's loading dialog. */
public class BaseActivity extends AppCompatActivity {

    public void showLoadingDialog(String tip, boolean cancelable) {
        LoadingDialog.getInstance().showDialog(this, tip, cancelable);
    }

    public void dismissLoadingDialog() {
        LoadingDialog.getInstance().destory();
    }
}
