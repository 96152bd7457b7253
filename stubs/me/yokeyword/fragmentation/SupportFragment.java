// Stand-in for fragmentationx's SupportFragment (me.yokeyword:fragmentationx, not served): only the
// member the app calls, onSupportVisible.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;

/**
 * onSupportVisible is called when the fragment is resumed while shown, or shown again while resumed.
 */
public class SupportFragment extends Fragment {

    public void onSupportVisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onSupportVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onSupportVisible();
        }
    }
}
