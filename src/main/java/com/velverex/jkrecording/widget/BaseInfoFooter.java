/*
 * A centred grey caption in 12 sp text with 16 dp padding on every side. It has only the
 * one-argument constructor, so it is created in code rather than inflated.
 */
package com.velverex.jkrecording.widget;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.velverex.jkrecording.util.DensityUtil;

/**
 * The line below the home tab's reserved products.
 */
public class BaseInfoFooter extends AppCompatTextView {

    public BaseInfoFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = DensityUtil.dip2px(context, 16);
        setPadding(pad, pad, pad, pad);
        setTextColor(0xFF8C8C8C);
        setTextSize(12);
        setText("没有更多了");
    }
}
