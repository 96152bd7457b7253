/*
 * Looks up each view the person-info screen uses by resource id under a given root view and stores
 * it in the matching field of PersonInfoActivity. It also wires a debounced click on the
 * occupation row to target.click. The one-argument constructor uses the activity's decor view as
 * the root, so the activity's content view must already be set when it runs. unbind reverses the
 * work by clearing every field and detaching the click listener, and it may run only once.
 */
package com.velverex.jkrecording.ui.activity.v2;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velverex.jkrecording.R;

public class PersonInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value is how a second unbind call is detected.
   */
  private PersonInfoActivity target;

  /**
   * The activity has no field for the occupation row, so the row is kept here so unbind can remove
   * its click listener.
   */
  private View layoutOccupation;

  public PersonInfoActivity_ViewBinding(PersonInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PersonInfoActivity_ViewBinding(final PersonInfoActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is absent under source or the view is not of the given class;
    // the quoted text names the field in that error.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
    target.tv_id_card = Utils.findRequiredViewAsType(source, R.id.tv_id_card, "field 'tv_id_card'", TextView.class);
    target.tv_country = Utils.findRequiredViewAsType(source, R.id.tv_country, "field 'tv_country'", TextView.class);
    // tv_email is looked up as an EditText, so the layout view behind R.id.tv_email must be an
    // EditText or a subclass of it.
    target.tv_email = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tv_email'", EditText.class);
    target.tv_occupation = Utils.findRequiredViewAsType(source, R.id.tv_occupation, "field 'tv_occupation'", TextView.class);
    target.rg_ship = Utils.findRequiredViewAsType(source, R.id.rg_ship, "field 'rg_ship'", RadioGroup.class);
    target.rg_record = Utils.findRequiredViewAsType(source, R.id.rg_record, "field 'rg_record'", RadioGroup.class);
    target.rg_transaction = Utils.findRequiredViewAsType(source, R.id.rg_transaction, "field 'rg_transaction'", RadioGroup.class);
    target.et1 = Utils.findRequiredViewAsType(source, R.id.et1, "field 'et1'", EditText.class);
    target.et2 = Utils.findRequiredViewAsType(source, R.id.et2, "field 'et2'", EditText.class);
    target.et3 = Utils.findRequiredViewAsType(source, R.id.et3, "field 'et3'", EditText.class);
    target.et_address = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'et_address'", EditText.class);
    // The three mark layouts are bound as plain View, so the layout may use any view type for
    // them.
    target.layout_mark1 = Utils.findRequiredView(source, R.id.layout_mark1, "field 'layout_mark1'");
    target.layout_mark2 = Utils.findRequiredView(source, R.id.layout_mark2, "field 'layout_mark2'");
    target.layout_mark3 = Utils.findRequiredView(source, R.id.layout_mark3, "field 'layout_mark3'");
    target.rb_no = Utils.findRequiredViewAsType(source, R.id.rb_no, "field 'rb_no'", RadioButton.class);
    target.rb_no1 = Utils.findRequiredViewAsType(source, R.id.rb_no1, "field 'rb_no1'", RadioButton.class);
    target.rb_me = Utils.findRequiredViewAsType(source, R.id.rb_me, "field 'rb_me'", RadioButton.class);
    target.rb_yes = Utils.findRequiredViewAsType(source, R.id.rb_yes, "field 'rb_yes'", RadioButton.class);
    target.rb_yes1 = Utils.findRequiredViewAsType(source, R.id.rb_yes1, "field 'rb_yes1'", RadioButton.class);
    target.rb_other = Utils.findRequiredViewAsType(source, R.id.rb_other, "field 'rb_other'", RadioButton.class);
    // The "method 'click'" text only labels the error thrown if the occupation row is missing.
    view = Utils.findRequiredView(source, R.id.layout_occupation, "method 'click'");
    layoutOccupation = view;
    // The debouncing listener keeps rapid repeated taps from running click several times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The field is copied to a local and nulled before the check passes on, so a repeated unbind
    // call hits the null check and throws.
    PersonInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name = null;
    target.tv_type = null;
    target.tv_id_card = null;
    target.tv_country = null;
    target.tv_email = null;
    target.tv_occupation = null;
    target.rg_ship = null;
    target.rg_record = null;
    target.rg_transaction = null;
    target.et1 = null;
    target.et2 = null;
    target.et3 = null;
    target.et_address = null;
    target.layout_mark1 = null;
    target.layout_mark2 = null;
    target.layout_mark3 = null;
    target.rb_no = null;
    target.rb_no1 = null;
    target.rb_me = null;
    target.rb_yes = null;
    target.rb_yes1 = null;
    target.rb_other = null;

    // The listener holds a reference to the activity, so it is removed before the reference to the
    // row is dropped.
    layoutOccupation.setOnClickListener(null);
    layoutOccupation = null;
  }
}
