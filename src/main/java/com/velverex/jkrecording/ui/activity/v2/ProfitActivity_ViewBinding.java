/*
 * Looks up ProfitActivity's recycler, refresh layout and loading layout by id under a root view
 * and stores them in its fields; with one argument the root is the decor view. unbind clears those
 * fields and nulls its target first, so a second call throws IllegalStateException.
 */
package com.velverex.jkrecording.ui.activity.v2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.widget.LoadingLayout;

public class ProfitActivity_ViewBinding implements Unbinder {
  private ProfitActivity target;

  public ProfitActivity_ViewBinding(ProfitActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProfitActivity_ViewBinding(ProfitActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent or the view is not of the given class.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LoadingLayout.class);
  }

  @Override
  public void unbind() {
    ProfitActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.refreshLayout = null;
    target.loadingLayout = null;
  }
}
