package com.velverex.jkrecording.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseFragment;
import com.velverex.jkrecording.mvp.presenter.InfoPresenter;
import com.velverex.jkrecording.mvp.view.HoldView;
import com.velverex.jkrecording.net.response.HoldResponse;
import com.velverex.jkrecording.ui.adapter.ProfitAdapter;
import com.velverex.jkrecording.util.NumberUtil;
import com.velverex.jkrecording.widget.LoadingLayout;
import com.velverex.jkrecording.widget.MyDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of MyInvestActivity: the funds held (holding = true) or the trade records (false), with
 * pull to refresh and load more.
 */
public class HoldFragment extends BaseFragment implements HoldView {

    private final InfoPresenter presenter = new InfoPresenter();
    private final List<HoldResponse.ResultBean.RecordsBean> list = new ArrayList<>();
    private boolean holding;
    private SmartRefreshLayout refreshLayout;
    private LoadingLayout loadingLayout;
    private RecyclerView.Adapter<ProfitAdapter.Holder> adapter;

    public static Fragment getInstance(boolean holding) {
        HoldFragment fragment = new HoldFragment();
        Bundle args = new Bundle();
        args.putBoolean("holding", holding);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initView(View view) {
        holding = getArguments().getBoolean("holding");
        refreshLayout = view.findViewById(R.id.refresh_layout);
        loadingLayout = view.findViewById(R.id.loading_layout);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        presenter.setHoldView(this);
        adapter = new RecyclerView.Adapter<ProfitAdapter.Holder>() {
            @NonNull
            @Override
            public ProfitAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ProfitAdapter.Holder(LayoutInflater.from(activity).inflate(R.layout.item_record, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ProfitAdapter.Holder holder, int position) {
                HoldResponse.ResultBean.RecordsBean bean = list.get(position);
                holder.tv_name.setText(bean.getFundsName());
                holder.tv_amount.setText("金额：" + NumberUtil.parse1(bean.getAmount()) + "元");
                holder.tv_info.setText("份额：" + NumberUtil.parse1(bean.getShares()));
                holder.tv_date.setText(bean.getTradeType() + " " + bean.getTradeDate());
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new MyDecoration(2, 0, 0, 0));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(layout -> presenter.getHold(holding));
        refreshLayout.setOnLoadMoreListener(layout -> presenter.moreHold(holding));
        loadingLayout.setRetryListener(v -> {
            loadingLayout.showLoading();
            presenter.getHold(holding);
        });
        loadingLayout.showLoading();
        presenter.getHold(holding);
    }

    @Override
    public void getSuccess(HoldResponse response) {
        refreshLayout.finishRefresh();
        list.clear();
        if (response.isSuccess() && response.getResult() != null && response.getResult().getRecords() != null) {
            list.addAll(response.getResult().getRecords());
        }
        adapter.notifyDataSetChanged();
        if (list.isEmpty()) {
            loadingLayout.showEmpty("暂无数据");
        } else {
            loadingLayout.showContent();
        }
    }

    @Override
    public void getError(Throwable e) {
        refreshLayout.finishRefresh();
        loadingLayout.showError();
    }

    @Override
    public void moreSuccess(HoldResponse response) {
        refreshLayout.finishLoadMore();
        if (response.isSuccess() && response.getResult() != null && response.getResult().getRecords() != null) {
            list.addAll(response.getResult().getRecords());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void moreError(Throwable e) {
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unSubscribe();
    }
}
