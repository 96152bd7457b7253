/*
 * Builds a progress dialog entirely in code and shows it at once. A vertical, centred box holds a
 * spinner and, only for a non-empty message, a text line below it. The dialog is returned so the
 * caller can dismiss it when the request ends.
 */
package com.velverex.jkrecording.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The progress dialog shown while a request runs.
 */
public class Prolog {

    /** Shows a spinner with the message (if any); back cancels it and calls the listener. */
    public static Dialog show(Context context, String message, DialogInterface.OnCancelListener cancelListener) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = DensityUtil.dip2px(context, 20);
        box.setPadding(pad, pad, pad, pad);
        box.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            box.addView(text);
        }
        Dialog dialog = new Dialog(context);
        dialog.setContentView(box);
        // Outside touches don't close it, so back or the caller's dismiss ends it, and back fires
        // the cancel listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
