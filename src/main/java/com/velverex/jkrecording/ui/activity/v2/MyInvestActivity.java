/*
 * Shows two investment lists in a swipeable pager with matching tabs: one HoldFragment built with
 * true and one built with false. setTab runs once from initViews. It reads the start tab from the
 * intent, fills the fragment list, installs the adapter and a page listener, and finally ties the
 * TabLayout to the pager. The starting tab is selected 100 ms later, after this setup has
 * finished.
 */
package com.velverex.jkrecording.ui.activity.v2;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;
import com.velverex.jkrecording.ui.fragment.HoldFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的投资页面，包括持有中和投资记录
 */
public class MyInvestActivity extends BaseActivity {

    @BindView(R.id.tabLayout)
    TabLayout tab;
    @BindView(R.id.pager)
    ViewPager pager;
    /**
     * Page order must match the titles in texts: position 0 is the true instance and 1 the false
     * one.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private int index = 0;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_my_invest;
    }

    @Override
    protected void initViews() {
        title("我的投资");
        setTab();
    }

    private void setTab() {
        if (getIntent() != null){
            // Only 0 and 1 name a tab; without the extra the first tab opens.
            index = getIntent().getIntExtra("index",0);
        }
        fragments.add(HoldFragment.getInstance(true));
        String texts[] = new String[]{"持有中", "投资记录"};
        fragments.add(HoldFragment.getInstance(false));

        // The delay lets setupWithViewPager below create the tabs before one is selected, and
        // selecting a tab also moves the pager to its page.
        tab.postDelayed(() -> {
            tab.getTabAt(index).select();
        },100);


        for (int i = 0; i < texts.length; i++) {
            tab.addTab(tab.newTab());
        }

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return texts[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tab.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Rebuilds the tabs from the adapter, so the labels come from getPageTitle and the blank
        // tabs added above are replaced.
        tab.setupWithViewPager(pager);


    }

}
