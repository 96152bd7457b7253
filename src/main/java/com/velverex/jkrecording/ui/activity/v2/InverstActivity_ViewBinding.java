/*
 * Connects InverstActivity's fields and click handler to its views. The constructor looks up tv1,
 * tv2 and the two row layouts in the given root, which defaults to the window's decor view. It
 * then routes taps on both rows to target.click, and unbind undoes all of this.
 */
package com.velverex.jkrecording.ui.activity.v2;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velverex.jkrecording.R;

public class InverstActivity_ViewBinding implements Unbinder {
  private InverstActivity target;

  /**
   * Kept so unbind can remove the listener installed on this row.
   */
  private View viewLayoutBaseInfo;

  private View viewLayoutTax;

  public InverstActivity_ViewBinding(InverstActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InverstActivity_ViewBinding(final InverstActivity target, View source) {
    this.target = target;

    View view;
    target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tv1'", TextView.class);
    target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_base_info, "method 'click'");
    viewLayoutBaseInfo = view;
    // The debouncing listener ignores clicks that come in quick succession, so a double tap starts
    // one page rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_tax, "method 'click'");
    viewLayoutTax = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  public void unbind() {
    InverstActivity target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv1 = null;
    target.tv2 = null;

    viewLayoutBaseInfo.setOnClickListener(null);
    viewLayoutBaseInfo = null;
    viewLayoutTax.setOnClickListener(null);
    viewLayoutTax = null;
  }
}
