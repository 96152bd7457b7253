/*
 * Provides a shared Activity shell. It shows a base layout with a title bar, inflates each
 * subclass's own layout into the frame inside it, binds views with ButterKnife and registers with
 * EventBus. Subclasses supply a layout id and an initViews hook, which onCreate calls last, once
 * all views exist. onDestroy releases the EventBus registration and the ButterKnife binding made
 * in onCreate.
 */
package com.velverex.jkrecording.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.velverex.jkrecording.R;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends SupportActivity {

    /**
     * Holds this same instance, for code that needs an Activity reference.
     */
    protected Activity activity;
    FrameLayout mFrameLayout;
    protected Unbinder unbinder;
    private TextView tvTitle, tvMiddleTitle;
    private View title_view, backView, line;
    /**
     * Set by subclasses; dismiss closes it only when it is set and showing.
     */
    public Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_base);
        mFrameLayout = findViewById(R.id.base_fl_view);
        // EventBus registration needs at least one @Subscribe method, which the event method below
        // provides.
        EventBus.getDefault().register(this);
        addLayoutContent();
        // Binding comes after addLayoutContent so that subclass fields can find views of the
        // inflated child layout.
        unbinder = ButterKnife.bind(this);
        tvTitle = findViewById(R.id.title);
        tvMiddleTitle = findViewById(R.id.middle_title);
        title_view = findViewById(R.id.title_view);
        line = findViewById(R.id.line);
        backView = findViewById(R.id.back);
        // The back view may be missing from the layout, so it is null-checked; the other title
        // helpers assume their views exist.
        if(backView != null) {
            backView.setOnClickListener(v ->  onBackPressed());
        }
        // Called last so subclasses see bound views and the title bar.
        initViews();
    }

    protected  void setTitleGone(){
        title_view.setVisibility(View.GONE);
    }

    protected void title(int id){
        title(getString(id));
    }

    protected void title(String title){
        tvTitle.setText(title);
    }

    protected void setMiddleTitle(String title){
        tvMiddleTitle.setText(title);
    }

    protected void setBackGone(){
        backView.setVisibility(View.GONE);
    }

    protected void setLineGone(){
        line.setVisibility(View.GONE);
    }

    /**
     * A layout id of 0 leaves the frame empty; existing children are removed first, so a second
     * call replaces the content instead of stacking it.
     */
    public void addLayoutContent() {
        View view = null;
        if (getContentViewLayoutID() != 0) {
            view = LayoutInflater.from(this).inflate(getContentViewLayoutID(), null);
        }
        if (mFrameLayout != null) {
            mFrameLayout.removeAllViews();
            if (view != null) {
                mFrameLayout.addView(view);
            }
        }
    }

    protected abstract int getContentViewLayoutID();

    /**
     * 初始化控件
     */
    protected abstract void initViews();

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration and binding made in onCreate.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    /**
     * Empty main-thread handler for String events; subclasses may override it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(String tag) {

    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void toast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the default display's size in pixels, read from the window manager on each call.
     */
    public int getWidth() {
        return getWindowManager().getDefaultDisplay().getWidth();
    }

    public int getHeight() {
        return getWindowManager().getDefaultDisplay().getHeight();
    }

    public void dismiss(){
        if(dialog != null) {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }


}
