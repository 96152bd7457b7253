/*
 * Callback that receives a clicked View together with its int position.
 */
package com.velverex.jkrecording.ui.adapter.listener;

import android.view.View;

public interface OnItemImageClickListener {
    void onItemImageClick(View view, int position);
}
