package com.velverex.jkrecording.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseFragment;
import com.velverex.jkrecording.mvp.presenter.InfoPresenter;
import com.velverex.jkrecording.mvp.view.FundView;
import com.velverex.jkrecording.net.response.FundResponse;
import com.velverex.jkrecording.ui.activity.v3.ProductDetailActivity;
import com.velverex.jkrecording.ui.adapter.ProfitAdapter;
import com.velverex.jkrecording.util.NumberUtil;
import com.velverex.jkrecording.widget.LoadingLayout;
import com.velverex.jkrecording.widget.MyDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The "产品" tab of MainActivity: the fund list, with pull to refresh. A tap opens the fund's
 * detail.
 */
public class ProductFragment extends BaseFragment implements FundView {

    private final InfoPresenter presenter = new InfoPresenter();
    private final List<FundResponse.ResultBean.RecordsBean> list = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private LoadingLayout loadingLayout;
    private RecyclerView.Adapter<ProfitAdapter.Holder> adapter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        loadingLayout = view.findViewById(R.id.loading_layout);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        presenter.setFundView(this);
        adapter = new RecyclerView.Adapter<ProfitAdapter.Holder>() {
            @NonNull
            @Override
            public ProfitAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ProfitAdapter.Holder(LayoutInflater.from(activity).inflate(R.layout.item_record, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ProfitAdapter.Holder holder, int position) {
                FundResponse.ResultBean.RecordsBean bean = list.get(position);
                holder.tv_name.setText(bean.fundsName);
                holder.tv_amount.setText("起投金额：" + NumberUtil.parse1(bean.minInvestAmount) + "元");
                holder.tv_info.setText("风险等级：" + bean.riskLevel + "  期限：" + bean.investTimeLimit + "月");
                holder.tv_date.setText("递增金额：" + NumberUtil.parse1(bean.increaseAmount) + "万元");
                // ProductDetailActivity reads the id with getStringExtra
                holder.itemView.setOnClickListener(v -> startActivity(new Intent(activity, ProductDetailActivity.class)
                        .putExtra("key.id", String.valueOf(list.get(holder.getAdapterPosition()).fundsProductId))));
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new MyDecoration(2, 0, 0, 0));
        recyclerView.setAdapter(adapter);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> presenter.receiveFundList());
        loadingLayout.setRetryListener(v -> {
            loadingLayout.showLoading();
            presenter.receiveFundList();
        });
        loadingLayout.showLoading();
        presenter.receiveFundList();
    }

    @Override
    public void ReceiveSuccess(FundResponse response) {
        refreshLayout.finishRefresh();
        list.clear();
        if (response.isSuccess() && response.result != null && response.result.records != null) {
            list.addAll(response.result.records);
        }
        adapter.notifyDataSetChanged();
        if (list.isEmpty()) {
            loadingLayout.showEmpty("暂无产品");
        } else {
            loadingLayout.showContent();
        }
    }

    @Override
    public void ReceiveError(Throwable e) {
        refreshLayout.finishRefresh();
        loadingLayout.showError();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unSubscribe();
    }
}
