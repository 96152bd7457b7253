/*
 * Lists funds in one RecordListFragment tab. load asks presenter.receiveFundList. receiveSuccess
 * passes the records to loaded, with 暂无产品 as the empty word. receiveError shows the retry. Each
 * row shows the name, the minimum investment, the risk level, the term in months and the increase
 * step.
 */
package com.velverex.jkrecording.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.velverex.jkrecording.mvp.view.FundView;
import com.velverex.jkrecording.net.response.FundResponse;
import com.velverex.jkrecording.ui.activity.v3.ProductDetailActivity;
import com.velverex.jkrecording.ui.adapter.RecordAdapter;
import com.velverex.jkrecording.util.NumberUtil;

/**
 * The "产品" tab of MainActivity: the fund list, with pull to refresh. A tap opens the fund's
 * detail.
 */
public class ProductFragment extends RecordListFragment<FundResponse.ResultBean.RecordsBean> implements FundView {

    @Override
    protected void initView(View view) {
        // Registered before super.initView, because that call already runs the first load().
        presenter.setFundView(this);
        super.initView(view);
        // ProductDetailActivity reads the id with getStringExtra
        adapter.setOnItemClickListener((v, position) -> startActivity(new Intent(activity, ProductDetailActivity.class)
                .putExtra("key.id", String.valueOf(list.get(position).fundsProductId))));
    }

    @Override
    protected void load() {
        presenter.receiveFundList();
    }

    @Override
    protected void bind(RecordAdapter.Holder holder, FundResponse.ResultBean.RecordsBean bean) {
        holder.tv_name.setText(bean.fundsName);
        holder.tv_amount.setText("起投金额：" + NumberUtil.parse1(bean.minInvestAmount) + "元");
        holder.tv_info.setText("风险等级：" + bean.riskLevel + "  期限：" + bean.investTimeLimit + "月");
        // increaseAmount goes through the same NumberUtil.parse1 as minInvestAmount; only the
        // label differs, 万元 here against 元 above.
        holder.tv_date.setText("递增金额：" + NumberUtil.parse1(bean.increaseAmount) + "万元");
    }

    @Override
    public void receiveSuccess(FundResponse response) {
        // A failed answer or a missing result counts as no records, so the tab shows 暂无产品 rather
        // than the retry.
        loaded(response.isSuccess() && response.result != null ? response.result.records : null, "暂无产品");
    }

    @Override
    public void receiveError(Throwable e) {
        failed();
    }
}
