/*
 * Binds the ViewPager and TabLayout of the my-sign layout into MySignActivity's fields and nulls
 * them again in unbind. Lookups are required and throw on a missing id or the wrong view class; a
 * second unbind throws because the target is cleared first.
 */
package com.velverex.jkrecording.ui.activity.v3;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.velverex.jkrecording.R;

public class MySignActivity_ViewBinding implements Unbinder {
  private MySignActivity target;

  public MySignActivity_ViewBinding(MySignActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MySignActivity_ViewBinding(MySignActivity target, View source) {
    this.target = target;

    target.vpHome_paper = Utils.findRequiredViewAsType(source, R.id.vpHome_paper, "field 'vpHome_paper'", ViewPager.class);
    target.tab_sign = Utils.findRequiredViewAsType(source, R.id.tab_sign, "field 'tab_sign'", TabLayout.class);
  }

  @Override
  public void unbind() {
    MySignActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpHome_paper = null;
    target.tab_sign = null;
  }
}
