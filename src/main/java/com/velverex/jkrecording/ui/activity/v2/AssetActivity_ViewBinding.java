/*
 * Binds the nine view fields of AssetActivity to views looked up by id and clears them again. The
 * constructor finds each view in the given root, or in the window's decor view for the
 * one-argument form, and fails if a view is missing or has the wrong type. unbind nulls every
 * field and can be called only once.
 */
package com.velverex.jkrecording.ui.activity.v2;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velverex.jkrecording.R;

public class AssetActivity_ViewBinding implements Unbinder {
    private AssetActivity target;

    public AssetActivity_ViewBinding(AssetActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AssetActivity_ViewBinding(AssetActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nest_view, "field 'nestedScrollView'", NestedScrollView.class);
        target.layout1 = Utils.findRequiredView(source, R.id.layout1, "field 'layout1'");
        target.layout2 = Utils.findRequiredView(source, R.id.layout2, "field 'layout2'");
        target.layout3 = Utils.findRequiredView(source, R.id.layout3, "field 'layout3'");
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.rg, "field 'radioGroup'", RadioGroup.class);
        target.rb1 = Utils.findRequiredViewAsType(source, R.id.rb1, "field 'rb1'", RadioButton.class);
        target.rb2 = Utils.findRequiredViewAsType(source, R.id.rb2, "field 'rb2'", RadioButton.class);
        target.rb3 = Utils.findRequiredViewAsType(source, R.id.rb3, "field 'rb3'", RadioButton.class);
    }

    @Override
    public void unbind() {
        AssetActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.nestedScrollView = null;
        target.layout1 = null;
        target.layout2 = null;
        target.layout3 = null;
        target.radioGroup = null;
        target.rb1 = null;
        target.rb2 = null;
        target.rb3 = null;
    }
}
