/*
 * Shows whether the investor's basic info and tax info are complete, and opens the page for each.
 * initViews makes this activity the presenter's InvestView, and every onResume fetches the data
 * again. getSuccess then writes a completed or pending label into tv1 for basic info and tv2 for
 * tax info. Tapping a row starts PersonInfoActivity or TaxActivity, and on return onResume
 * refetches, so the labels reflect any save made there.
 */
package com.velverex.jkrecording.ui.activity.v2;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;
import com.velverex.jkrecording.base.BaseResponse;
import com.velverex.jkrecording.mvp.presenter.InfoPresenter;
import com.velverex.jkrecording.mvp.view.InvestView;
import com.velverex.jkrecording.net.response.InvestResponse;

/**
 * 投资者信息页面
 */
public class InverstActivity extends BaseActivity implements InvestView {
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv2)
    TextView tv2;

    /**
     * The view must be set before getInvest runs, and initViews does this before the first
     * onResume.
     */
    private InfoPresenter presenter = new InfoPresenter();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_investment;
    }

    @Override
    protected void initViews() {
        title("投资者信息");
        presenter.setInvestView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.getInvest();
    }

    @OnClick({R.id.layout_base_info, R.id.layout_tax})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.layout_base_info: {
                startActivity(new Intent(this, PersonInfoActivity.class));
                break;
            }
            case R.id.layout_tax: {
                startActivity(new Intent(this, TaxActivity.class));

                break;
            }
        }
    }

    @Override
    public void getSuccess(InvestResponse response) {
        // Nothing changes when the result or its basic info is missing, so even present tax info
        // is not shown then. Missing tax info counts as pending.
        if (response.getResult() != null && response.getResult().getBasicInfo() != null) {
            if (response.getResult().getBasicInfo().isCompleted()) {
                tv1.setText("已完善");
            } else {
                tv1.setText("待完善");
            }
            if (response.getResult().getTaxInfo() != null && response.getResult().getTaxInfo().isCompleted()) {
                tv2.setText("已完善");
            }
            else {
                tv2.setText("待完善");
            }
        }
    }

    /**
     * A failed load leaves both labels as they were.
     */
    @Override
    public void getError(Throwable t) {
    }

    @Override
    public void putSuccess(BaseResponse response) {
    }

    @Override
    public void putError(Throwable e) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unSubscribe();
    }
}
