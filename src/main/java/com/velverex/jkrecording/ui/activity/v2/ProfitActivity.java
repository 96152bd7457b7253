/*
 * Shows the user's profit records ("我的收益") in a list with pull-to-refresh and load-more. initViews
 * registers the activity as InfoPresenter's profit view, builds the list and requests the first
 * page. getSuccess and getError handle a full reload, while moreSuccess and moreError handle an
 * appended page. A single list instance is shared with the adapter, so each change to it is
 * followed by notifyDataSetChanged. The presenter's subscriptions are dropped in onDestroy.
 */
package com.velverex.jkrecording.ui.activity.v2;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;
import com.velverex.jkrecording.mvp.presenter.InfoPresenter;
import com.velverex.jkrecording.mvp.view.ProfitView;
import com.velverex.jkrecording.net.response.ProfitResponse;
import com.velverex.jkrecording.ui.adapter.ProfitAdapter;
import com.velverex.jkrecording.widget.LoadingLayout;
import com.velverex.jkrecording.widget.MyDecoration;

import java.util.ArrayList;
import java.util.List;

public class ProfitActivity extends BaseActivity implements ProfitView {

    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.loading_layout)
    LoadingLayout loadingLayout;

    private InfoPresenter presenter=new InfoPresenter();

    /**
     * The adapter keeps a reference to this list, so it is changed in place with clear and addAll
     * and never reassigned.
     */
    private List<ProfitResponse.ResultBean.RecordsBean> list=new ArrayList<>();
    private ProfitAdapter adapter;

    @Override
    protected void initViews() {
        title("我的收益");

        // Registration and setRecycler must come before getProfit, so that the callback has a
        // receiver and the adapter exists when results arrive.
        presenter.setProfitView(this);
        setRecycler();
        presenter.getProfit();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_profit;
    }

    public void setRecycler(){
        // A pull calls getProfit, whose result replaces the whole list in getSuccess. A load-more
        // calls moreProfit, whose result is appended in moreSuccess.
        refreshLayout.setOnRefreshListener(refreshLayout -> presenter.getProfit());
        refreshLayout.setOnLoadMoreListener(refreshLayout -> presenter.moreProfit());
        adapter=new ProfitAdapter(list);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new MyDecoration(2,0,0,0));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void getSuccess(ProfitResponse response) {
        // The refresh spinner is stopped first, whatever the response contains.
        refreshLayout.finishRefresh();
        // The list is cleared before the success check. A response with isSuccess false, a null
        // result or null records therefore leaves the list empty and shows the empty state.
        list.clear();
        if (response.isSuccess()){
            if (response.getResult()!=null){
                if (response.getResult().getRecords()!=null){
                    list.addAll(response.getResult().getRecords());
                }
            }
        }
        adapter.notifyDataSetChanged();
        // An empty list, for example zero records returned, shows "暂无数据" instead of the list.
        if (list.size()==0){
            loadingLayout.showEmpty("暂无数据");
        }else {
            loadingLayout.showContent();
        }
    }

    @Override
    public void getError(Throwable t) {
        refreshLayout.finishRefresh();
        // On a failed reload the list keeps its old rows, but the loading layout switches to its
        // error state.
        loadingLayout.showError();
    }

    @Override
    public void moreSuccess(ProfitResponse response) {
        // Only the load-more indicator is touched here. A failed or empty page leaves the list and
        // the loading layout as they were.
        refreshLayout.finishLoadMore();
        if (response.isSuccess()){
            if (response.getResult()!=null){
                if (response.getResult().getRecords()!=null){
                    list.addAll(response.getResult().getRecords());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void moreError(Throwable throwable) {
        // A failed page load stops the indicator and keeps the rows already shown.
        refreshLayout.finishLoadMore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the presenter's pending requests so no callback reaches the destroyed activity's
        // views.
        presenter.unSubscribe();
    }
}
