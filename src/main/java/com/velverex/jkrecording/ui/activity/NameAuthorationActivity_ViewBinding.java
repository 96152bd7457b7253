/*
 * Binds the four text inputs of NameAuthorationActivity from its layout to the activity's fields,
 * and clears them again. The constructor fills the fields and unbind nulls them. The binding can
 * be unbound only once.
 */
package com.velverex.jkrecording.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velverex.jkrecording.R;

public class NameAuthorationActivity_ViewBinding implements Unbinder {
  private NameAuthorationActivity target;

  public NameAuthorationActivity_ViewBinding(NameAuthorationActivity target) {
    // With no explicit root view, the lookups search the activity's whole window through its decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  public NameAuthorationActivity_ViewBinding(NameAuthorationActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not an EditText, and the quoted name
    // appears in that error.
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_number = Utils.findRequiredViewAsType(source, R.id.et_number, "field 'et_number'", EditText.class);
    target.et_valid_date = Utils.findRequiredViewAsType(source, R.id.et_valid_date, "field 'et_valid_date'", EditText.class);
    target.et_address = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'et_address'", EditText.class);
  }

  @Override
  public void unbind() {
    NameAuthorationActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_name = null;
    target.et_number = null;
    target.et_valid_date = null;
    target.et_address = null;
  }
}
