package com.velverex.jkrecording.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseFragment;
import com.velverex.jkrecording.mvp.presenter.InfoPresenter;
import com.velverex.jkrecording.ui.adapter.RecordAdapter;
import com.velverex.jkrecording.widget.LoadingLayout;
import com.velverex.jkrecording.widget.MyDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab that lists records in rows of item_record, with pull to refresh (load more off), a retry
 * after an error and a word when the list is empty. A subclass registers itself with the presenter
 * in initView before calling super, asks for the list in load, fills a row in bind and hands the
 * answer to loaded or failed.
 */
public abstract class RecordListFragment<T> extends BaseFragment {

    protected final InfoPresenter presenter = new InfoPresenter();
    protected final List<T> list = new ArrayList<>();
    protected SmartRefreshLayout refreshLayout;
    private LoadingLayout loadingLayout;
    protected RecordAdapter<T> adapter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        loadingLayout = view.findViewById(R.id.loading_layout);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        adapter = new RecordAdapter<T>(list) {
            @Override
            protected void bind(RecordAdapter.Holder holder, T record) {
                RecordListFragment.this.bind(holder, record);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new MyDecoration(2, 0, 0, 0));
        recyclerView.setAdapter(adapter);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> load());
        loadingLayout.setRetryListener(v -> {
            loadingLayout.showLoading();
            load();
        });
        loadingLayout.showLoading();
        load();
    }

    /** Asks the presenter for the list. */
    protected abstract void load();

    protected abstract void bind(RecordAdapter.Holder holder, T record);

    /** The answer to a load or a refresh: these records (null: none) replace the list. */
    protected void loaded(List<T> records, String empty) {
        refreshLayout.finishRefresh();
        list.clear();
        if (records != null) {
            list.addAll(records);
        }
        adapter.notifyDataSetChanged();
        if (list.isEmpty()) {
            loadingLayout.showEmpty(empty);
        } else {
            loadingLayout.showContent();
        }
    }

    protected void failed() {
        refreshLayout.finishRefresh();
        loadingLayout.showError();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unSubscribe();
    }
}
