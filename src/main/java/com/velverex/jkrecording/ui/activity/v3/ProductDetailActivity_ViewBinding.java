/*
 * Assigns ProductDetailActivity's bound view fields. The constructor looks up each id under a root
 * view and stores it in the matching field, and unbind() sets the same fields back to null.
 * Utils.findRequiredViewAsType throws if an id is missing or has a different view type, so the
 * layout must contain all eight views.
 */
package com.velverex.jkrecording.ui.activity.v3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velverex.jkrecording.R;

public class ProductDetailActivity_ViewBinding implements Unbinder {
    private ProductDetailActivity target;

    public ProductDetailActivity_ViewBinding(ProductDetailActivity target) {
        // With no root given, the search uses the window's decor view, which covers the whole
        // content of the activity.
        this(target, target.getWindow().getDecorView());
    }

    public ProductDetailActivity_ViewBinding(ProductDetailActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.tv_fundName = Utils.findRequiredViewAsType(source, R.id.tv_fundName, "field 'tv_fundName'", TextView.class);
        target.tv_startMoney = Utils.findRequiredViewAsType(source, R.id.tv_startMoney, "field 'tv_startMoney'", TextView.class);
        target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
        target.tv_risk = Utils.findRequiredViewAsType(source, R.id.tv_risk, "field 'tv_risk'", TextView.class);
        target.tv_increase = Utils.findRequiredViewAsType(source, R.id.tv_increase, "field 'tv_increase'", TextView.class);
        target.iv_productDetail = Utils.findRequiredViewAsType(source, R.id.iv_productDetail, "field 'iv_productDetail'", ImageView.class);
    }

    @Override
    public void unbind() {
        ProductDetailActivity target = this.target;
        // A second unbind() fails, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.refreshLayout = null;
        target.tv_fundName = null;
        target.tv_startMoney = null;
        target.tv_time = null;
        target.tv_risk = null;
        target.tv_increase = null;
        target.iv_productDetail = null;
    }
}
