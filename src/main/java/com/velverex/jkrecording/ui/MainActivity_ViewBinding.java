/*
 * Finds the tab bar by its id and assigns it to MainActivity.pageNavigationView, and unbind clears
 * that reference again.
 */
package com.velverex.jkrecording.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velverex.jkrecording.R;

import me.majiajie.pagerbottomtabstrip.PageNavigationView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // The single-argument form searches the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.pageNavigationView = Utils.findRequiredViewAsType(source, R.id.tab, "field 'pageNavigationView'", PageNavigationView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pageNavigationView = null;
  }
}
