/*
 * Shows the result screen after a verification step and decides where its button leads. The
 * boolean "risk" extra, false when absent, tells whether the user came from the risk assessment or
 * from real-name verification. initViews labels the button to match, and next either opens
 * RiskActivity first or just closes.
 */
package com.velverex.jkrecording.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.umeng.analytics.MobclickAgent;
import com.velverex.jkrecording.App;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;

public class VerifySuccessActivity extends BaseActivity {
    @BindView(R.id.tv_status)
    TextView tv_status;//当前状态
    @BindView(R.id.iv_status)
    ImageView iv_status;//状态图标
    @BindView(R.id.next)
    Button next;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_verify_success;
    }

    @Override
    protected void initViews() {
        // Registered with App here and removed in onDestroy, so App holds the screen only while it
        // lives.
        App.addActivity(this);
        title("实名认证");
        if (getIntent().getBooleanExtra("risk", false)) {
            //风险评测后返回
            next.setText("完成");
        } else {
            //实名认证后返回
            next.setText("下一步");
        }
    }


    public void next(View view) {
        // Reads the same extra as initViews, so the button's label and its action agree.
        if (!getIntent().getBooleanExtra("risk", false)) {
            //如果是风险评测后返回则不执行
            startActivity(new Intent(this, RiskActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.remove(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
