package com.velverex.jkrecording.ui.adapter;

import android.app.Activity;
import android.view.View;

import com.velverex.jkrecording.net.response.ProductResponse;

import java.util.List;

/**
 * The home tab's reserved products: name and whether the double-record is done; a tap reports the row.
 */
public class BaseInfoAdapter extends RecordAdapter<ProductResponse.ResultBean.DataBean> {

    public BaseInfoAdapter(Activity activity, List<ProductResponse.ResultBean.DataBean> list) {
        super(list);
    }

    @Override
    protected void bind(Holder holder, ProductResponse.ResultBean.DataBean bean) {
        holder.tv_name.setText(bean.getProductName());
        holder.tv_amount.setVisibility(View.GONE);
        holder.tv_info.setText(bean.getRecordStatus() == 1 ? "已完成双录" : "待双录，点击开始");
        holder.tv_date.setVisibility(View.GONE);
    }
}
