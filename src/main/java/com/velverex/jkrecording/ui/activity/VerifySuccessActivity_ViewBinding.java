/*
 * Attaches the status text, status icon and next button of VerifySuccessActivity to its fields,
 * and clears them on unbind. Binding happens once in the constructor. unbind must follow exactly
 * once, because a repeat throws.
 */
package com.velverex.jkrecording.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velverex.jkrecording.R;

public class VerifySuccessActivity_ViewBinding implements Unbinder {
    private VerifySuccessActivity target;

    public VerifySuccessActivity_ViewBinding(VerifySuccessActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public VerifySuccessActivity_ViewBinding(VerifySuccessActivity target, View source) {
        this.target = target;

        // Each required lookup throws with the quoted field name if the view is missing or of
        // another type.
        target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
        target.iv_status = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'iv_status'", ImageView.class);
        target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", Button.class);
    }

    @Override
    public void unbind() {
        VerifySuccessActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind hit the already-cleared check.
        this.target = null;

        target.tv_status = null;
        target.iv_status = null;
        target.next = null;
    }
}
