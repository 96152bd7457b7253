/*
 * Helpers for an activity's screen: setting the shared title bar's text and back button, locking
 * orientation, switching the fullscreen window flag, reading the display's real pixel size and
 * creating toasts. The title methods find views by id, so the layout must include the title bar
 * views.
 */
package com.pelnerex.ai.commonlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnerex.ai.commonlib.R;

/** Screen helpers: title bar (remote_title_bar_view), orientation, full screen, real screen size, toasts. */
public class UIAction {

    /**
     * The activity's layout must contain sdk_title_text, or findViewById returns null.
     */
    public static void setTitle(Activity activity, int titleId) {
        ((TextView) activity.findViewById(R.id.sdk_title_text)).setText(titleId);
    }

    /** Shows the icon on the title bar's back button; it and its text take the listener. */
    public static void setTitleBarLeftImgBtn(View root, int drawableId, View.OnClickListener listener) {
        ImageView back = root.findViewById(R.id.sdk_title_left_img_btn);
        back.setImageResource(drawableId);
        back.setOnClickListener(listener);
        root.findViewById(R.id.sdk_title_left_text).setOnClickListener(listener);
    }

    public static void setLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void setFullScreenOn(Window window) {
        // Hides the status bar until setFullScreenOff clears the same flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setFullScreenOff(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Width of the whole display in pixels, system bars included. */
    public static int getScreenRealWidth(Activity activity) {
        Point size = new Point();
        // getRealSize includes the system bars, unlike the app window's own size.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size.x;
    }

    /**
     * Height counterpart of getScreenRealWidth, from the same real display size.
     */
    public static int getScreenRealHeigh(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    public static Toast makeToast(Context context, String text, int duration) {
        // Returns the toast without showing it; the caller calls show().
        return Toast.makeText(context, text, duration);
    }
}
