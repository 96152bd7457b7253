// Stand-in for pager-bottom-tab-strip (me.majiajie, not served): only the members MainActivity calls.
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectedListener {

    /** A tab other than the selected one was chosen; both are tab positions. */
    void onSelected(int index, int old);

    /** The selected tab was chosen again. */
    void onRepeat(int index);
}
