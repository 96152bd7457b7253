/*
 * Fills item_record rows with one earnings record each: the fund name, the earnings formatted by
 * NumberUtil.parse1 with a 元 suffix, and the date. The info cell is hidden.
 */
package com.velverex.jkrecording.ui.adapter;

import android.view.View;

import com.velverex.jkrecording.net.response.ProfitResponse;
import com.velverex.jkrecording.util.NumberUtil;

import java.util.List;

/**
 * Earnings rows: fund, amount earned and date.
 */
public class ProfitAdapter extends RecordAdapter<ProfitResponse.ResultBean.RecordsBean> {

    /**
     * RecordAdapter keeps this same list, so the screen changes it in place and then notifies the
     * adapter.
     */
    public ProfitAdapter(List<ProfitResponse.ResultBean.RecordsBean> list) {
        super(list);
    }

    @Override
    protected void bind(Holder holder, ProfitResponse.ResultBean.RecordsBean bean) {
        holder.tv_name.setText(bean.getFundsName());
        holder.tv_amount.setText("收益：" + NumberUtil.parse1(bean.getEarnings()) + "元");
        holder.tv_info.setVisibility(View.GONE);
        holder.tv_date.setText(bean.getEarningsDate());
    }
}
