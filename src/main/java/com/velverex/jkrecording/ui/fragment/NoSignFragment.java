/*
 * Lists subscriptions whose contracts are still unsigned, built on RecordListFragment. load asks
 * presenter.getNoSignList. noSignSuccess hands the records to loaded, with 暂无待签约 as the empty
 * word. noSignError shows the retry.
 */
package com.velverex.jkrecording.ui.fragment;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.velverex.jkrecording.mvp.view.NoSignView;
import com.velverex.jkrecording.net.response.NoSignResponse;
import com.velverex.jkrecording.ui.activity.v3.ContractListActivity;
import com.velverex.jkrecording.ui.adapter.RecordAdapter;
import com.velverex.jkrecording.util.NumberUtil;

/**
 * The "待签约" tab of MySignActivity: subscriptions with a contract still to sign. A tap opens
 * the product's contracts still to sign.
 */
public class NoSignFragment extends RecordListFragment<NoSignResponse.ResultBean.RecordsBean> implements NoSignView {

    public static Fragment newInstance() {
        return new NoSignFragment();
    }

    @Override
    protected void initView(View view) {
        // Registered before super.initView, because super.initView already calls load().
        presenter.setNoSignView(this);
        super.initView(view);
        // Set after super.initView, where adapter is created. The row is read from the shared
        // list, which loaded keeps in step with the adapter. The extras carry the row's
        // appointProductId as key.id and key.unsigned as true.
        adapter.setOnItemClickListener((v, position) -> startActivity(new Intent(activity, ContractListActivity.class)
                .putExtra("key.id", list.get(position).appointProductId).putExtra("key.unsigned", true)));
    }

    @Override
    protected void load() {
        presenter.getNoSignList();
    }

    @Override
    protected void bind(RecordAdapter.Holder holder, NoSignResponse.ResultBean.RecordsBean bean) {
        holder.tv_name.setText(bean.fundsName);
        holder.tv_amount.setText("认购金额：" + NumberUtil.parse1(bean.subscribeAmount) + "元");
        // riskLevel and econtractNums are shown as sent, with econtractNums counted in 份.
        holder.tv_info.setText("风险等级：" + bean.riskLevel + "  电子合同：" + bean.econtractNums + "份");
        holder.tv_date.setText("预约日期：" + bean.reserveDate);
    }

    @Override
    public void noSignSuccess(NoSignResponse response) {
        loaded(response.isSuccess() && response.result != null ? response.result.records : null, "暂无待签约");
    }

    @Override
    public void noSignError(Throwable e) {
        failed();
    }
}
