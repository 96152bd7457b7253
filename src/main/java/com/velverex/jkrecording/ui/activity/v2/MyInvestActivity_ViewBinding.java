/*
 * Binds MyInvestActivity's tab and pager fields to the views with ids tabLayout and pager in the
 * given root, by default the window's decor view. A missing or wrongly typed view fails during
 * binding. unbind clears both fields and throws if called a second time.
 */
package com.velverex.jkrecording.ui.activity.v2;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.velverex.jkrecording.R;

public class MyInvestActivity_ViewBinding implements Unbinder {
  private MyInvestActivity target;

  public MyInvestActivity_ViewBinding(MyInvestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyInvestActivity_ViewBinding(MyInvestActivity target, View source) {
    this.target = target;

    target.tab = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tab'", TabLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    MyInvestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tab = null;
    target.pager = null;
  }
}
