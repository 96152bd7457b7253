/*
 * Fills item_record rows for a fund's documents with only the info text as the name and hides the
 * three other cells.
 */
package com.velverex.jkrecording.ui.adapter;

import android.app.Activity;
import android.view.View;

import com.velverex.jkrecording.net.response.FundDetailResponse;

import java.util.List;

/**
 * A fund's documents by name; a tap reports the row.
 */
public class DocumentAdapter extends RecordAdapter<FundDetailResponse.ResultBean.DocumentsBean> {

    public DocumentAdapter(Activity activity, List<FundDetailResponse.ResultBean.DocumentsBean> list) {
        super(list);
    }

    @Override
    protected void bind(Holder holder, FundDetailResponse.ResultBean.DocumentsBean bean) {
        holder.tv_name.setText(bean.info);
        // The amount, info and date cells are set GONE on every bind, so a row shows only the
        // document name.
        holder.tv_amount.setVisibility(View.GONE);
        holder.tv_info.setVisibility(View.GONE);
        holder.tv_date.setVisibility(View.GONE);
    }
}
