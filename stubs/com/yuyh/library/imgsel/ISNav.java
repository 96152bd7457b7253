// Stand-in for ImageSelector's ISNav (com.yuyh.imgsel, not served): only the member the app calls.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;

import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISListActivity;

public class ISNav {

    private static final ISNav instance = new ISNav();

    public static ISNav getInstance() {
        return instance;
    }

    /**
     * Opens the picker; the chosen images come back to the activity's onActivityResult as file
     * paths, under "result".
     */
    public void toListActivity(Activity activity, ISListConfig config, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ISListActivity.class).putExtra("config", config), requestCode);
    }
}
