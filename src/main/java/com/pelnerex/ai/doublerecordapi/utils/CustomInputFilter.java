/*
 * An InputFilter that rejects a whole insertion when any of its characters is a surrogate or
 * other-symbol, and shows a short toast. Otherwise it accepts the text unchanged.
 */
package com.pelnerex.ai.doublerecordapi.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/** Keeps emoji and other symbol characters out of the chat input, telling the user why. */
public class CustomInputFilter implements InputFilter {

    private final Context mContext;

    public CustomInputFilter(Context context) {
        mContext = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            int type = Character.getType(source.charAt(i));
            // charAt yields UTF-16 units, so characters outside the BMP show up as SURROGATE;
            // OTHER_SYMBOL catches symbols inside the BMP.
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                Toast.makeText(mContext, "不支持输入表情", Toast.LENGTH_SHORT).show();
                // The empty string drops the entire inserted text, including any valid characters
                // typed before the symbol.
                return "";
            }
        }
        return null;
    }
}
