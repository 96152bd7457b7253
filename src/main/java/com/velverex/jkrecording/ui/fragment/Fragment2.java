/*
 * Builds the 我的 tab by wiring each row of fragment_me to open one of the investor's screens. Each
 * tap starts its screen with no extras, so this tab passes no data on.
 */
package com.velverex.jkrecording.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseFragment;
import com.velverex.jkrecording.ui.activity.v2.AssetActivity;
import com.velverex.jkrecording.ui.activity.v2.InverstActivity;
import com.velverex.jkrecording.ui.activity.v2.MyInvestActivity;
import com.velverex.jkrecording.ui.activity.v2.ProfitActivity;
import com.velverex.jkrecording.ui.activity.v3.MySignActivity;

/**
 * The "我的" tab of MainActivity: one row for each of the investor's own screens.
 */
public class Fragment2 extends BaseFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initView(View view) {
        // Each row id is tied to one screen; adding a row means adding its id to fragment_me and a
        // line here.
        view.findViewById(R.id.layout_invest_info).setOnClickListener(v -> open(InverstActivity.class));
        view.findViewById(R.id.layout_asset).setOnClickListener(v -> open(AssetActivity.class));
        view.findViewById(R.id.layout_sign).setOnClickListener(v -> open(MySignActivity.class));
        view.findViewById(R.id.layout_invest).setOnClickListener(v -> open(MyInvestActivity.class));
        view.findViewById(R.id.layout_profit).setOnClickListener(v -> open(ProfitActivity.class));
    }

    /**
     * Starts the given screen with a bare Intent from the fragment's activity, with no extras or
     * flags.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(activity, screen));
    }
}
