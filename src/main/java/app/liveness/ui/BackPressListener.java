/*
 * Turns a click on the view it is attached to into the activity's onBackPressed, so it takes the
 * same exit path as the back key.
 */
package app.liveness.ui;

import android.view.View;

import com.pelnerex.ai.finance.solrevan.SolreVanActivity;

public final class BackPressListener implements View.OnClickListener {
    public final SolreVanActivity activity;

    public BackPressListener(SolreVanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
