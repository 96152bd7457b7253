/*
 * Binds the fragment's five view fields from the inflated layout and sends clicks on three layouts
 * to BaseInfoFragment.click through debouncing listeners. unbind reverses every binding. It must
 * run at most once, because a second call throws.
 */
package com.velverex.jkrecording.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.widget.LoadingLayout;

public class BaseInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, which also marks the bindings as already cleared.
   */
  private BaseInfoFragment target;

  private View layoutPositionView;

  private View layoutProfitView;

  private View layoutRecordView;

  /**
   * Every lookup is a required one, so a layout missing any of these ids fails here at binding
   * time instead of later in the fragment.
   */
  public BaseInfoFragment_ViewBinding(final BaseInfoFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LoadingLayout.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_position, "method 'click'");
    // Each clickable view is kept so that unbind can detach its listener.
    layoutPositionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_profit, "method 'click'");
    layoutProfitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_record, "method 'click'");
    layoutRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  public void unbind() {
    BaseInfoFragment target = this.target;
    // A second unbind finds target already null and throws, so bindings are cleared exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.refreshLayout = null;
    target.loadingLayout = null;
    target.tv_name = null;
    target.tv_phone = null;

    // The listeners are detached before the references are dropped, so the views no longer reach
    // back to the fragment.
    layoutPositionView.setOnClickListener(null);
    layoutPositionView = null;
    layoutProfitView.setOnClickListener(null);
    layoutProfitView = null;
    layoutRecordView.setOnClickListener(null);
    layoutRecordView = null;
  }
}
