package com.velverex.jkrecording.ui.fragment;

import android.content.Intent;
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
import com.velverex.jkrecording.mvp.view.SignView;
import com.velverex.jkrecording.net.response.SignResponse;
import com.velverex.jkrecording.ui.activity.v3.ContractListActivity;
import com.velverex.jkrecording.ui.adapter.ProfitAdapter;
import com.velverex.jkrecording.util.NumberUtil;
import com.velverex.jkrecording.widget.LoadingLayout;
import com.velverex.jkrecording.widget.MyDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The "已签约" tab of MySignActivity: subscriptions whose contracts are all signed. A tap opens
 * the product's contracts.
 */
public class SignFragment extends BaseFragment implements SignView {

    private final InfoPresenter presenter = new InfoPresenter();
    private final List<SignResponse.ResultBean.RecordsBean> list = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private LoadingLayout loadingLayout;
    private RecyclerView.Adapter<ProfitAdapter.Holder> adapter;

    public static Fragment newInstance() {
        return new SignFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        loadingLayout = view.findViewById(R.id.loading_layout);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        presenter.setSignView(this);
        adapter = new RecyclerView.Adapter<ProfitAdapter.Holder>() {
            @NonNull
            @Override
            public ProfitAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ProfitAdapter.Holder(LayoutInflater.from(activity).inflate(R.layout.item_record, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ProfitAdapter.Holder holder, int position) {
                SignResponse.ResultBean.RecordsBean bean = list.get(position);
                holder.tv_name.setText(bean.fundsName);
                holder.tv_amount.setText("认购金额：" + NumberUtil.parse1(bean.subscribeAmount) + "元");
                holder.tv_info.setText("风险等级：" + bean.riskLevel + "  电子合同：" + bean.econtractNums + "份");
                holder.tv_date.setText("预约日期：" + bean.reserveDate + "  签约日期：" + bean.accomplishDate);
                holder.itemView.setOnClickListener(v -> startActivity(new Intent(activity, ContractListActivity.class)
                        .putExtra("key.id", list.get(holder.getAdapterPosition()).appointProductId)));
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
        refreshLayout.setOnRefreshListener(layout -> presenter.getSignList());
        loadingLayout.setRetryListener(v -> {
            loadingLayout.showLoading();
            presenter.getSignList();
        });
        loadingLayout.showLoading();
        presenter.getSignList();
    }

    @Override
    public void signSuccess(SignResponse response) {
        refreshLayout.finishRefresh();
        list.clear();
        if (response.isSuccess() && response.result != null && response.result.records != null) {
            list.addAll(response.result.records);
        }
        adapter.notifyDataSetChanged();
        if (list.isEmpty()) {
            loadingLayout.showEmpty("暂无签约");
        } else {
            loadingLayout.showContent();
        }
    }

    @Override
    public void signError(Throwable e) {
        refreshLayout.finishRefresh();
        loadingLayout.showError();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unSubscribe();
    }
}
