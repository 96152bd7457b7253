/*
 * Lists the user's holdings or trade records in one RecordListFragment tab, chosen by the holding
 * flag in the arguments. The first page and each pull to refresh go through presenter.getHold and
 * replace the list via loaded. Load more goes through presenter.moreHold and appends in
 * moreSuccess. Both calls pass the same flag.
 */
package com.velverex.jkrecording.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.velverex.jkrecording.mvp.view.HoldView;
import com.velverex.jkrecording.net.response.HoldResponse;
import com.velverex.jkrecording.ui.adapter.RecordAdapter;
import com.velverex.jkrecording.util.NumberUtil;

import java.util.List;

/**
 * One tab of MyInvestActivity: the funds held (holding = true) or the trade records (false), with
 * pull to refresh and load more.
 */
public class HoldFragment extends RecordListFragment<HoldResponse.ResultBean.RecordsBean> implements HoldView {

    private boolean holding;

    /**
     * The flag goes into the arguments Bundle, which survives the system recreating the fragment;
     * initView reads it back.
     */
    public static Fragment getInstance(boolean holding) {
        HoldFragment fragment = new HoldFragment();
        Bundle args = new Bundle();
        args.putBoolean("holding", holding);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        // The flag is read and the view registered before super.initView, because super's first
        // load() already calls getHold with this flag.
        holding = getArguments().getBoolean("holding");
        presenter.setHoldView(this);
        super.initView(view);
        // the one list that pages
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(layout -> presenter.moreHold(holding));
    }

    @Override
    protected void load() {
        presenter.getHold(holding);
    }

    @Override
    protected void bind(RecordAdapter.Holder holder, HoldResponse.ResultBean.RecordsBean bean) {
        holder.tv_name.setText(bean.getFundsName());
        holder.tv_amount.setText("金额：" + NumberUtil.parse1(bean.getAmount()) + "元");
        holder.tv_info.setText("份额：" + NumberUtil.parse1(bean.getShares()));
        holder.tv_date.setText(bean.getTradeType() + " " + bean.getTradeDate());
    }

    @Override
    public void getSuccess(HoldResponse response) {
        loaded(records(response), "暂无数据");
    }

    @Override
    public void getError(Throwable e) {
        failed();
    }

    @Override
    public void moreSuccess(HoldResponse response) {
        // finishLoadMore runs first, so the footer stops spinning even when the page brings no
        // records.
        refreshLayout.finishLoadMore();
        List<HoldResponse.ResultBean.RecordsBean> records = records(response);
        if (records != null) {
            list.addAll(records);
        }
        // New rows are appended after the existing ones, and the loading layout is left alone
        // because the list was already showing.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void moreError(Throwable e) {
        // A failed page only ends the spinner; the rows loaded so far stay as they are.
        refreshLayout.finishLoadMore();
    }

    /**
     * Used for both the first page and later pages. An unsuccessful answer or a missing result
     * yields null, which loaded shows as 暂无数据 and moreSuccess skips.
     */
    private static List<HoldResponse.ResultBean.RecordsBean> records(HoldResponse response) {
        return response.isSuccess() && response.getResult() != null ? response.getResult().getRecords() : null;
    }
}
