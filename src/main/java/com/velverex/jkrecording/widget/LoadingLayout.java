/*
 * Switches a frame between its inflated child, the list, and two overlays it adds itself: a
 * spinner and a full-size message text. Visibility decides which of them shows, one state at a
 * time. The public methods only set the message text and pick a state. The private show also
 * decides whether the message takes taps.
 */
package com.velverex.jkrecording.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a list and shows either it (content), a spinner (loading), a message (empty) or an error
 * whose tap calls the retry listener. Starts with the content shown.
 */
public class LoadingLayout extends FrameLayout {

    private ProgressBar loading;
    private TextView message;
    private OnClickListener retryListener;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The overlays are added after inflation, so every XML child comes first and counts as
        // content in show. The show methods need these views, so they work only once inflation has
        // finished.
        loading = new ProgressBar(getContext());
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        message = new TextView(getContext());
        message.setGravity(Gravity.CENTER);
        message.setTextColor(0xFF8C8C8C);
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showContent();
    }

    public void setRetryListener(OnClickListener listener) {
        retryListener = listener;
    }

    public void showContent() {
        show(null, false);
    }

    public void showLoading() {
        show(loading, false);
    }

    public void showEmpty() {
        showEmpty("暂无数据");
    }

    public void showEmpty(String text) {
        message.setText(text);
        show(message, false);
    }

    public void showError() {
        message.setText("加载失败，点击重试");
        show(message, true);
    }

    /**
     * A null state means content: each child that is neither overlay becomes visible. Otherwise
     * only the chosen overlay does, so showError leaves the spinner and the list GONE and the
     * message VISIBLE.
     */
    private void show(View state, boolean retry) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean content = child != loading && child != message;
            child.setVisibility((state == null ? content : child == state) ? VISIBLE : GONE);
        }
        // Only the error state takes taps. A listener set after showError is used only when
        // showError runs again, since it is applied here.
        message.setOnClickListener(retry && retryListener != null ? retryListener : null);
        message.setClickable(retry);
    }
}
