// Stand-in for the Umeng analytics SDK's MobclickAgent (vendor analytics, not served): only the
// members the app calls. It records nothing and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
