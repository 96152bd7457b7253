/*
 * Fills the shared record list with signed subscriptions. initView registers this fragment as the
 * presenter's sign view before the base setup, and load asks the presenter for the list.
 * signSuccess or signError hand the outcome back to the base class through loaded or failed, and
 * bind writes one record into a row holder.
 */
package com.velverex.jkrecording.ui.fragment;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.velverex.jkrecording.mvp.view.SignView;
import com.velverex.jkrecording.net.response.SignResponse;
import com.velverex.jkrecording.ui.activity.v3.ContractListActivity;
import com.velverex.jkrecording.ui.adapter.RecordAdapter;
import com.velverex.jkrecording.util.NumberUtil;

/**
 * The "已签约" tab of MySignActivity: subscriptions whose contracts are all signed. A tap opens
 * the product's contracts.
 */
public class SignFragment extends RecordListFragment<SignResponse.ResultBean.RecordsBean> implements SignView {

    public static Fragment newInstance() {
        return new SignFragment();
    }

    @Override
    protected void initView(View view) {
        presenter.setSignView(this);
        super.initView(view);
        // The tapped position indexes the fragment's list, and that record's product id goes to
        // ContractListActivity under key.id.
        adapter.setOnItemClickListener((v, position) -> startActivity(new Intent(activity, ContractListActivity.class)
                .putExtra("key.id", list.get(position).appointProductId)));
    }

    @Override
    protected void load() {
        presenter.getSignList();
    }

    @Override
    protected void bind(RecordAdapter.Holder holder, SignResponse.ResultBean.RecordsBean bean) {
        holder.tv_name.setText(bean.fundsName);
        holder.tv_amount.setText("认购金额：" + NumberUtil.parse1(bean.subscribeAmount) + "元");
        holder.tv_info.setText("风险等级：" + bean.riskLevel + "  电子合同：" + bean.econtractNums + "份");
        holder.tv_date.setText("预约日期：" + bean.reserveDate + "  签约日期：" + bean.accomplishDate);
    }

    @Override
    public void signSuccess(SignResponse response) {
        // A failed response or a missing result passes null, together with the empty-list text; a
        // successful result passes its records as they are.
        loaded(response.isSuccess() && response.result != null ? response.result.records : null, "暂无签约");
    }

    @Override
    public void signError(Throwable e) {
        failed();
    }
}
