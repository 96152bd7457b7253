/*
 * Hosts three root fragments under a three-tab bottom bar and switches between them when a tab is
 * selected. initViews builds the fragments first and then the tabs. The tab callback shows the
 * chosen fragment and hides the previous one through mFragments, whose slots FIRST, SECOND and
 * THIRD follow the order in which the tabs are added. The activity registers itself with App while
 * alive and reports resume and pause to the analytics agent.
 */
package com.velverex.jkrecording.ui;

import android.graphics.Color;

import butterknife.BindView;

import com.umeng.analytics.MobclickAgent;
import com.velverex.jkrecording.App;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;
import com.velverex.jkrecording.ui.fragment.BaseInfoFragment;
import com.velverex.jkrecording.ui.fragment.Fragment2;
import com.velverex.jkrecording.ui.fragment.ProductFragment;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;
import me.majiajie.pagerbottomtabstrip.item.NormalItemView;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;
import me.yokeyword.fragmentation.SupportFragment;

public class MainActivity extends BaseActivity implements OnTabItemSelectedListener {

    /**
     * Tab positions double as indexes into mFragments, so they must match the order of the addItem
     * calls in setTab.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;

    @BindView(R.id.tab)
    PageNavigationView pageNavigationView;
    /**
     * Set only by setTab, so it stays null until initViews has run.
     */
    NavigationController navigationController;

    private SupportFragment[] mFragments = new SupportFragment[3];
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        App.addActivity(this);
        setTitleGone();
        // Fragments are loaded before the tab listener is attached, so any selection callback
        // finds mFragments filled.
        setFragments();
        setTab();

    }

    private void setTab() {
        navigationController = pageNavigationView.custom()
                .addItem(newItem(R.mipmap.ic_home, R.mipmap.ic_home_select, "首页"))
                .addItem(newItem(R.mipmap.ic_product, R.mipmap.ic_product_select, "产品"))
                .addItem(newItem(R.mipmap.ic_me, R.mipmap.ic_me_select, "我的"))
                .build();
        navigationController.addTabItemSelectedListener(this);
    }
    /**
     * Builds one tab that shows drawable and the first text colour when unselected, and
     * checkedDrawable and the second text colour when selected.
     */
    private BaseTabItem newItem(int drawable, int checkedDrawable, String text){
        NormalItemView normalItemView = new NormalItemView(this);
        normalItemView.initialize(drawable,checkedDrawable,text);
        normalItemView.setTextDefaultColor(Color.parseColor("#BBBBBB"));
        normalItemView.setTextCheckedColor(Color.parseColor("#CFA25E"));
        return normalItemView;
    }

    private void setFragments() {
        // A BaseInfoFragment already present means the activity was recreated with its fragments
        // restored, so the existing instances are looked up instead of new ones being added on
        // top.
        SupportFragment fragment1 = findFragment(BaseInfoFragment.class);

        if (fragment1 == null) {
            mFragments[FIRST] = new BaseInfoFragment();
            mFragments[SECOND] = new ProductFragment();
            mFragments[THIRD] = new Fragment2();

            // Show position FIRST makes the first fragment visible, matching the first tab, which
            // starts selected.
            loadMultipleRootFragment(R.id.container_, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD]);
        } else {
            mFragments[FIRST] = fragment1;
            mFragments[SECOND] = findFragment(ProductFragment.class);
            mFragments[THIRD] = findFragment(Fragment2.class);
        }
    }

    /**
     * Tapping the tab that is already selected does nothing.
     */
    @Override
    public void onRepeat(int index) {

    }

    @Override
    public void onSelected(int index, int old) {
        // index and old are tab positions; for example, moving from the product tab to the last
        // tab shows mFragments[2] and hides mFragments[1].
        showHideFragment(mFragments[index],mFragments[old]);
    }

    /**
     * Selects a tab from code, using the same positions 0 to 2.
     */
    public void select(int index){
        navigationController.setSelect(index);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
