/*
 * Base activity whose onCreate sets the status bar color to 0, which is fully transparent in ARGB.
 * On API 23 and later it also asks for dark status-bar icons, and lets the layout extend behind
 * the status bar. Subclasses get this by calling super.onCreate.
 */
package com.pelnerex.ai.doublerecordapi.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

public class ChatBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //修改状态栏颜色
        setStatusBarColor2(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 设置顶部状态栏背景颜色 黑色文字
     *
     * @param color 状态栏颜色值
     */
    protected void setStatusBarColor2(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(color); //设置颜色
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//设置黑色字体图标
            // Both flags are passed in one call, which replaces any system UI visibility flags set
            // earlier on the decor view.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
