/*
 * Shows two tabs, each backed by a fragment created once in initViews: NoSignFragment first and
 * SignFragment second. MyPagerAdapter serves those fragments to the ViewPager, and
 * setupWithViewPager makes the TabLayout build its tabs from the adapter's count and page titles.
 */
package com.velverex.jkrecording.ui.activity.v3;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.velverex.jkrecording.App;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;
import com.velverex.jkrecording.ui.fragment.NoSignFragment;
import com.velverex.jkrecording.ui.fragment.SignFragment;

import java.util.ArrayList;
import java.util.List;

public class MySignActivity extends BaseActivity {
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Titles are indexed by the same position as mFragments, so both must keep the same length and
     * order; the first title belongs to the unsigned page.
     */
    private final String[] mTitles = {"待签约", "已签约"};
    private MyPagerAdapter mAdapter;
    @BindView(R.id.tab_sign)
    TabLayout tab_sign;
    @BindView(R.id.vpHome_paper)
    ViewPager vpHome_paper;


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_my_sign;
    }

    @Override
    protected void initViews() {
        App.addActivity(this);
        title("我的签约");
        mFragments.add(NoSignFragment.newInstance());
        mFragments.add(SignFragment.newInstance());
        mAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments);
        vpHome_paper.setAdapter(mAdapter);
        tab_sign.setupWithViewPager(vpHome_paper);
    }

    /**
     * getItem hands back the instances built in initViews rather than creating new ones, and
     * getCount follows the list size, which is 2 here.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }


    }

}
