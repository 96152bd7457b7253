/*
 * Shows a toast, long or short; when asked it is centred with no offset, otherwise the platform's
 * default position applies.
 */
package cn.priladex.manager.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyToast {
    public static void showToast(Context context, String text, boolean isLong, boolean isCenter) {
        Toast toast = Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (isCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
