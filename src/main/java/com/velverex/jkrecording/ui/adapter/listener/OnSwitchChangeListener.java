/*
 * Callback that passes an int position and a boolean state to the implementer.
 */
package com.velverex.jkrecording.ui.adapter.listener;

public interface OnSwitchChangeListener {
    void onSwitchChange(int position, boolean b);
}
