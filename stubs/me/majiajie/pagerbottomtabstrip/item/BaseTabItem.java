// Stand-in for pager-bottom-tab-strip (me.majiajie, not served): only the members MainActivity calls.
package me.majiajie.pagerbottomtabstrip.item;

import android.content.Context;
import android.widget.FrameLayout;

/** One tab of the bar; the bar checks the selected one. */
public abstract class BaseTabItem extends FrameLayout {

    protected BaseTabItem(Context context) {
        super(context);
    }

    public abstract void setChecked(boolean checked);
}
