/*
 * A template for fragments. A subclass supplies a layout id and initView; the base inflates the
 * layout and binds its views with ButterKnife before calling initView. It also keeps the host
 * activity for toasts, and unbinds the views when the fragment's view is destroyed.
 */
package com.velverex.jkrecording.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base for tab and page fragments: inflates getLayout(), binds its views, then calls initView.
 */
public abstract class BaseFragment extends SupportFragment {

    protected Activity activity;
    protected Dialog dialog;
    private Unbinder unbinder;

    @Override
    public void onAttach(@NonNull android.content.Context context) {
        super.onAttach(context);
        // The cast needs the host to be an Activity; any other Context throws ClassCastException
        // here.
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayout(), container, false);
        unbinder = ButterKnife.bind(this, view);
        // initView runs after binding, so the subclass's bound view fields are already set.
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding releases view references when only the view goes away, for example on the back
        // stack, while the fragment lives on.
        unbinder.unbind();
    }

    protected abstract int getLayout();

    protected abstract void initView(View view);

    /**
     * Needs onAttach to have run first, since activity is null before it.
     */
    public void toast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
