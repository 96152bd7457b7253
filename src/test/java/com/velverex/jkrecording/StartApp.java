package com.velverex.jkrecording;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host, Robolectric (not a test: its name is outside surefire's patterns).
 * Starts the manifest's MAIN/LAUNCHER activity as the launcher would, or the one named by
 * -Dactivity=<class> (".x.Y" is taken in the app's package), lets it run for -Dwait ms (2000) so
 * that server answers arrive, then prints the visible texts of its screen.
 * README: mvn -q -B test -Dtest=StartApp [-Dactivity=...]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name.startsWith(".") ? context.getPackageName() + name : name);
        if (intent == null) {
            throw new AssertionError("the manifest declares no MAIN/LAUNCHER activity: name one with -Dactivity=<class>");
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (long end = System.currentTimeMillis() + Long.getLong("wait", 2000); System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(20_000_000);
        }
        System.out.println("== " + type.getName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) {
                System.out.println(text instanceof EditText ? "[" + text.getText() + "]" : text.getText());
            } else if (text.getHint() != null) {
                System.out.println("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
