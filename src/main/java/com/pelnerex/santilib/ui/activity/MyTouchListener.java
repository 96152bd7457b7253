/*
 * Drags a view by turning touch movement into FrameLayout margins clamped to the screen's pixel
 * size. ACTION_DOWN records the raw pointer position. Each ACTION_MOVE shifts the view by the
 * change since then and records the new position as the base for the next move.
 */
package com.pelnerex.santilib.ui.activity;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MyTouchListener implements View.OnTouchListener {
    interface ClickListener {
        void onClick(MotionEvent event);
    }

    public int lastX;
    public int lastY;
    public Context mContext;
    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;
    public ClickListener mClickListener;

    public MyTouchListener(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int maxWidth = metrics.widthPixels;
        int maxHeight = metrics.heightPixels;
        // Other actions are consumed without moving the view, and down falls through with a zero
        // delta.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return true;
        }
        // Example: raw X moving from 100 to 130 gives dx 30, which moves left 20 to 50.
        int dx = (int) event.getRawX() - lastX;
        int dy = (int) event.getRawY() - lastY;

        left = view.getLeft() + dx;
        bottom = view.getBottom() + dy;
        right = view.getRight() + dx;
        top = view.getTop() + dy;

        // 下面判断移动是否超出屏幕
        if (left < 0) {
            left = 0;
            right = left + view.getWidth();
        }
        if (top < 0) {
            top = 0;
            bottom = top + view.getHeight();
        }
        if (right > maxWidth) {
            right = maxWidth;
            left = right - view.getWidth();
        }
        if (bottom > maxHeight) {
            bottom = maxHeight;
            top = bottom - view.getHeight();
        }

        // The cast needs FrameLayout params. The right margin is screen width minus right, e.g.
        // 1080 - 980 = 100.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view
                .getLayoutParams();
        layoutParams.setMargins(left, top, maxWidth - right, maxHeight
                - bottom);
        layoutParams.width = view.getWidth();
        layoutParams.height = view.getHeight();
        view.setLayoutParams(layoutParams);

        lastX = (int) event.getRawX();
        lastY = (int) event.getRawY();
        return true;
    }
}
