/*
 * Single-method callback that is handed the View that was clicked.
 */
package com.velverex.jkrecording.ui.adapter.listener;

import android.view.View;

public interface DialogCallback {
    void click(View view);
}
