/*
 * Callback that receives the clicked View and its adapter position; BaseInfoFragment uses the
 * position to index its product list.
 */
package com.velverex.jkrecording.ui.adapter.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
