/*
 * Shows a refreshable product list, a greeting with the user's last sign-in, and shortcuts to the
 * investment and profit screens, all fed through one InfoPresenter. Tapping a product whose record
 * status is not 1 starts a chain of calls. It stores selectPosition, opens a progress dialog and
 * asks for a process code. The code's result opens a real-name or risk-assessment prompt, or asks
 * the presenter whether the product matches. A positive match opens VideoActivity with that
 * product as JSON. The list, selectPosition, user and the inherited dialog field are shared across
 * these asynchronous callbacks.
 */
package com.velverex.jkrecording.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.headerfooter.songhang.library.SmartRecyclerAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseFragment;
import com.velverex.jkrecording.mvp.presenter.InfoPresenter;
import com.velverex.jkrecording.mvp.view.BaseInfoView;
import com.velverex.jkrecording.mvp.view.MatchView;
import com.velverex.jkrecording.mvp.view.UserView;
import com.velverex.jkrecording.net.response.CodeResponse;
import com.velverex.jkrecording.net.response.MatchResponse;
import com.velverex.jkrecording.net.response.ProductResponse;
import com.velverex.jkrecording.net.response.UserResponse;
import com.velverex.jkrecording.ui.activity.IdentityVerifyActivity;
import com.velverex.jkrecording.ui.activity.LiveCheckActivity;
import com.velverex.jkrecording.ui.activity.RiskActivity;
import com.velverex.jkrecording.ui.activity.VideoActivity;
import com.velverex.jkrecording.ui.activity.v2.MyInvestActivity;
import com.velverex.jkrecording.ui.activity.v2.ProfitActivity;
import com.velverex.jkrecording.ui.adapter.BaseInfoAdapter;
import com.velverex.jkrecording.ui.adapter.listener.OnItemClickListener;
import com.velverex.jkrecording.util.DateUtils;
import com.velverex.jkrecording.util.Prolog;
import com.velverex.jkrecording.widget.BaseInfoFooter;
import com.velverex.jkrecording.widget.LoadingLayout;
import com.velverex.jkrecording.widget.MyDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements all three view interfaces so the single presenter can report product, user, code and
 * match results back to this one fragment.
 */
public class BaseInfoFragment extends BaseFragment implements BaseInfoView, UserView, MatchView {
    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.loading_layout)
    LoadingLayout loadingLayout;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    private InfoPresenter presenter = new InfoPresenter();
    /**
     * Backing list shared with BaseInfoAdapter. A refresh replaces its contents and load-more
     * appends to them. Item clicks and the code and match responses index it with selectPosition.
     */
    private List<ProductResponse.ResultBean.DataBean> list = new ArrayList<>();
    private BaseInfoAdapter adapter;
    SmartRecyclerAdapter smartRecyclerAdapter;
    /**
     * Position of the last tapped item whose record status is not 1. It is read only when the code
     * and match responses arrive, to pick the product id and the product passed on.
     */
    private int selectPosition;
    /**
     * Last user returned by a successful userSuccess. While it is null, codeSuccess skips the
     * risk-validity check for result 3 and goes straight to the match request.
     */
    private UserResponse.ResultBean user;

    @Override
    protected int getLayout() {
        return R.layout.activity_base_info;
    }

    /**
     * Registers this fragment for every presenter callback before the list and its listeners are
     * wired up.
     */
    @Override
    protected void initView(View view) {
        presenter.setBaseInfoView(this);
        presenter.setUserView(this);
        presenter.setMatchView(this);
        setRecycler();
    }

    private void setRecycler() {
        // Load-more is switched off from the start, and the shown code only ever switches it off
        // again. The load-more listener below therefore fires only if something else enables it.
        refreshLayout.setEnableLoadMore(false);
        // Pull-to-refresh reloads both the product list and the user info; infoSuccess, infoError,
        // userSuccess and userError each call finishRefresh.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            presenter.getInformation();
            presenter.getUserInfo();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> presenter.moreInformation());
        adapter = new BaseInfoAdapter(activity, list);
        // The item adapter is wrapped so that a footer view can be attached below the list.
        smartRecyclerAdapter = new SmartRecyclerAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new MyDecoration(50, 0, 0, 0));
        recyclerView.setAdapter(smartRecyclerAdapter);
        smartRecyclerAdapter.setFooterView(new BaseInfoFooter(activity));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps on items with record status 1 are ignored: no request is sent and no dialog
                // is opened.
                if (list.get(position).getRecordStatus() == 1)
                    return;
                // The position is stored before the request so that codeSuccess and matchSuccess
                // can find the tapped product.
                selectPosition = position;
                presenter.getProcessCode();
                // The progress dialog is kept in the inherited dialog field, and every code and
                // match callback dismisses it on its exit path. For code result 3, when the match
                // request is sent instead, the dialog stays open until matchSuccess or matchError.
                dialog = Prolog.show(activity, "", dialog -> {
                });
            }
        });
    }

    @OnClick({R.id.layout_position, R.id.layout_record, R.id.layout_profit})
    public void click(View view) {
        // Both investment shortcuts open MyInvestActivity and differ only in the "index" extra, 0
        // or 1; the profit shortcut opens ProfitActivity with no extras.
        switch (view.getId()) {
            case R.id.layout_position:
                Intent intent = new Intent(activity, MyInvestActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
                break;
            case R.id.layout_record:
                Intent intent1 = new Intent(activity, MyInvestActivity.class);
                intent1.putExtra("index", 1);
                startActivity(intent1);
                break;
            case R.id.layout_profit:
                startActivity(new Intent(activity, ProfitActivity.class));
                break;
        }
    }

    @Override
    public void infoSuccess(ProductResponse response) {
        refreshLayout.finishRefresh();
        // The list is cleared before the success check, so a failed or data-less response leaves
        // the list empty and shows the empty state rather than old items.
        list.clear();
        if (response.isSuccess() && response.getResult() != null && response.getResult().getData() != null)
            list.addAll(response.getResult().getData());
        adapter.notifyDataSetChanged();
        // If the total is at or below the loaded count, load-more is switched off; for example, a
        // total of 8 with 8 items loaded. A null result leaves the setting unchanged.
        if (response.getResult() != null && response.getResult().getTotal() <= list.size())
            refreshLayout.setEnableLoadMore(false);
        if (list.size() == 0)
            loadingLayout.showEmpty();
        else
            loadingLayout.showContent();
    }

    @Override
    public void infoError(Throwable e) {
        refreshLayout.finishRefresh();
        loadingLayout.showError();
    }

    @Override
    public void moreSuccess(ProductResponse response) {
        refreshLayout.finishLoadMore();
        if (response.isSuccess() && response.getResult() != null && response.getResult().getData() != null)
            list.addAll(response.getResult().getData());
        adapter.notifyDataSetChanged();
        if (response.getResult() != null && response.getResult().getTotal() <= list.size())
            refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void moreError(Throwable e) {
        refreshLayout.finishLoadMore();
    }

    @Override
    public void codeSuccess(CodeResponse response) {
        // Result 0 or 1 means real-name verification is still needed, 2 means risk assessment. For
        // 3, the product match is checked, unless the user's risk assessment is known to be
        // invalid. A response that is not a success closes the progress dialog.
        if (response.isSuccess())
            switch (response.getResult()) {
                case 0:
                case 1:
                    dialog.dismiss();
                    showRealNameDialog(response.getResult());
                    break;
                case 2:
                    dialog.dismiss();
                    showRiskAssessmentDialog();
                    break;
                case 3:
                    // The check runs only when user info has loaded; a null user lets the match
                    // request go ahead, with the progress dialog still showing.
                    if (user != null && !user.isRiskAssessmentValid()) {
                        dialog.dismiss();
                        showRiskAssessmentDialog();
                    } else
                        presenter.productMatches(list.get(selectPosition).getId());
                    break;
                default:
                    dialog.dismiss();
            }
        else
            dialog.dismiss();
    }

    @Override
    public void codeError(Throwable e) {
        dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unSubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.getInformation();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        presenter.getUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * Get user info.
     * */
    @Override
    public void userSuccess(UserResponse response) {
        refreshLayout.finishRefresh();
        if (response.isSuccess() && response.getResult() != null) {
            user = response.getResult();
            // TextUtils.isEmpty treats both null and "" as empty, so a user without a name is
            // greeted by account instead.
            if (TextUtils.isEmpty(user.getName()))
                tv_name.setText(user.getAccount() + ", 您好!");
            else
                tv_name.setText(user.getName() + ", 您好!");
            tv_phone.setText("上次登录" + DateUtils.parse(user.getLastSignIn()));
        }
    }

    @Override
    public void userError(Throwable e) {
        refreshLayout.finishRefresh();
    }

    @Override
    public void matchSuccess(MatchResponse response) {
        dialog.dismiss();
        if (response.isSuccess())
            if (response.isResult()) {
                Intent intent = new Intent(activity, VideoActivity.class);
                intent.putExtra("product", new Gson().toJson(list.get(selectPosition)));
                startActivity(intent);
            } else
                showRiskMismatchDialog();
    }

    @Override
    public void matchError(Throwable e) {
        dialog.dismiss();
        toast("请重试");
    }

    /**
     * Prompt for real-name verification, where type is the code result. A type of 0 opens
     * IdentityVerifyActivity and any other value, 1 here, opens LiveCheckActivity, both with
     * "risk" set to false. The local dialog hides the progress-dialog field, so the buttons close
     * only this prompt.
     */
    private void showRealNameDialog(int type) {
        View view = View.inflate(activity, R.layout.dialog1, null);
        TextView yes = view.findViewById(R.id.yes);
        TextView no = view.findViewById(R.id.no);
        TextView content = view.findViewById(R.id.tv_content);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText("个人实名认证");
        yes.setText("确定");
        no.setText("取消");
        content.setText("按监管要求，请先完善个人实名认证");
        Dialog dialog = new Dialog(activity, R.style.CommonDialog);
        dialog.setContentView(view);
        yes.setOnClickListener(view1 -> {
            dialog.dismiss();
            if (type == 0) {
                Intent intent = new Intent(activity, IdentityVerifyActivity.class);
                intent.putExtra("risk", false);
                startActivity(intent);
            } else {
                Intent intent = new Intent(activity, LiveCheckActivity.class);
                intent.putExtra("risk", false);
                startActivity(intent);
            }
        });
        no.setOnClickListener(view12 -> dialog.dismiss());
        dialog.show();
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        // Multiplying before dividing keeps the integer math from truncating, since 260 / 360
        // alone is 0. On a 1080 px display, 1080 * 260 / 360 = 780 px.
        attr.width = (d.getWidth() * 260 / 360);
        dialog.getWindow().setAttributes(attr);
    }

    /**
     * Same layout and sizing as the real-name prompt; confirming opens RiskActivity.
     */
    private void showRiskAssessmentDialog() {
        View view = View.inflate(activity, R.layout.dialog1, null);
        TextView yes = view.findViewById(R.id.yes);
        TextView no = view.findViewById(R.id.no);
        TextView content = view.findViewById(R.id.tv_content);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText("风险测评");
        yes.setText("确定");
        no.setText("取消");
        content.setText("按监管要求，请先完成风险测评");
        Dialog dialog = new Dialog(activity, R.style.CommonDialog);
        dialog.setContentView(view);
        yes.setOnClickListener(view1 -> {
            dialog.dismiss();
            startActivity(new Intent(activity, RiskActivity.class));
        });
        no.setOnClickListener(view12 -> dialog.dismiss());
        dialog.show();
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.width = (d.getWidth() * 260 / 360);
        dialog.getWindow().setAttributes(attr);
    }

    /**
     * Shown when the match result is false; the confirm button opens RiskActivity so the user can
     * take the assessment again.
     */
    private void showRiskMismatchDialog() {
        View view = View.inflate(activity, R.layout.dialog1, null);
        TextView yes = view.findViewById(R.id.yes);
        TextView no = view.findViewById(R.id.no);
        TextView content = view.findViewById(R.id.tv_content);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText("产品与风险偏好不匹配");
        yes.setText("重新测评");
        no.setText("取消");
        content.setText("您的风险评估结果与产品风险等级不匹配");
        Dialog dialog = new Dialog(activity, R.style.CommonDialog);
        dialog.setContentView(view);
        yes.setOnClickListener(view1 -> {
            dialog.dismiss();
            startActivity(new Intent(activity, RiskActivity.class));
        });
        no.setOnClickListener(view12 -> dialog.dismiss());
        dialog.show();
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.width = (d.getWidth() * 260 / 360);
        dialog.getWindow().setAttributes(attr);
    }
}
