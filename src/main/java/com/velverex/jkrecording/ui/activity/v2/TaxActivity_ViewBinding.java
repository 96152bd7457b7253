/*
 * Connects the tax form's layout views to the fields of a TaxActivity and later detaches them. The
 * constructor looks up each view by its resource id and assigns it straight into the activity's
 * fields, and unbind then nulls the same fields. A binding is meant to be unbound once: the target
 * reference is cleared first, so a second unbind call finds it null and throws.
 */
package com.velverex.jkrecording.ui.activity.v2;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velverex.jkrecording.R;

public class TaxActivity_ViewBinding implements Unbinder {
  private TaxActivity target;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set before this runs, or the required lookups fail.
   */
  public TaxActivity_ViewBinding(TaxActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TaxActivity_ViewBinding(TaxActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another class makes the Utils call throw,
    // naming the field given in the quoted description.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.rg, "field 'radioGroup'", RadioGroup.class);
    target.liner = Utils.findRequiredViewAsType(source, R.id.liner, "field 'liner'", LinearLayout.class);
    target.et_sur = Utils.findRequiredViewAsType(source, R.id.et_sur, "field 'et_sur'", EditText.class);
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_birth_place = Utils.findRequiredViewAsType(source, R.id.et_birth_place, "field 'et_birth_place'", EditText.class);
    target.et_now_place = Utils.findRequiredViewAsType(source, R.id.et_now_place, "field 'et_now_place'", EditText.class);
    target.et_taxpayer = Utils.findRequiredViewAsType(source, R.id.et_taxpayer, "field 'et_taxpayer'", EditText.class);
    target.et_mark = Utils.findRequiredViewAsType(source, R.id.et_mark, "field 'et_mark'", EditText.class);
    target.tv_birth = Utils.findRequiredViewAsType(source, R.id.tv_birth, "field 'tv_birth'", TextView.class);
    target.tv_taxpayer_type = Utils.findRequiredViewAsType(source, R.id.tv_taxpayer_type, "field 'tv_taxpayer_type'", TextView.class);
    target.rb1 = Utils.findRequiredViewAsType(source, R.id.rb1, "field 'rb1'", RadioButton.class);
    target.rb2 = Utils.findRequiredViewAsType(source, R.id.rb2, "field 'rb2'", RadioButton.class);
    target.rb3 = Utils.findRequiredViewAsType(source, R.id.rb3, "field 'rb3'", RadioButton.class);
    // These two are fetched as plain View with no class check, so any view type under these ids is
    // accepted.
    target.layout_tax = Utils.findRequiredView(source, R.id.layout_tax, "field 'layout_tax'");
    target.layout_mark = Utils.findRequiredView(source, R.id.layout_mark, "field 'layout_mark'");
  }

  @Override
  public void unbind() {
    TaxActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
    target.liner = null;
    target.et_sur = null;
    target.et_name = null;
    target.et_birth_place = null;
    target.et_now_place = null;
    target.et_taxpayer = null;
    target.et_mark = null;
    target.tv_birth = null;
    target.tv_taxpayer_type = null;
    target.rb1 = null;
    target.rb2 = null;
    target.rb3 = null;
    target.layout_tax = null;
    target.layout_mark = null;
  }
}
