/*
 * Fills item_record rows with one contract each: info as the name, applyNo labelled as the
 * contract number, and a status word. signStatus 1 shows 已签署; any other value, 0 included, shows
 * 待签署.
 */
package com.velverex.jkrecording.ui.adapter;

import android.app.Activity;
import android.view.View;

import com.velverex.jkrecording.net.response.SignContractResponse;

import java.util.List;

/**
 * Contract rows: name, application number and whether it is signed; a tap reports the row.
 */
public class SignContractListAdapter extends RecordAdapter<SignContractResponse.ResultBean.ContractBean> {

    public SignContractListAdapter(Activity activity, List<SignContractResponse.ResultBean.ContractBean> list) {
        super(list);
    }

    @Override
    protected void bind(Holder holder, SignContractResponse.ResultBean.ContractBean bean) {
        holder.tv_name.setText(bean.info);
        holder.tv_amount.setText("合同编号：" + bean.applyNo);
        holder.tv_info.setText(bean.signStatus == 1 ? "已签署" : "待签署");
        // Contracts have no date here, so the fourth cell is hidden and a row keeps three lines.
        holder.tv_date.setVisibility(View.GONE);
    }
}
