// Stand-in for Acp (com.mylhyl:acp, not served): only the members the app calls, done with the
// platform's runtime permission request.
package com.mylhyl.acp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Asks for runtime permissions. Granted ones answer at once; otherwise AcpActivity makes the
 * platform request (after the rationale when the user refused before) and reports the result.
 * One request runs at a time.
 */
public class Acp {

    private static Acp instance;
    private final Context context;
    AcpOptions options;
    AcpListener listener;

    private Acp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Acp getInstance(Context context) {
        if (instance == null) {
            instance = new Acp(context);
        }
        return instance;
    }

    static Acp get() {
        return instance;
    }

    public void request(AcpOptions options, AcpListener listener) {
        for (String permission : options.permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                this.options = options;
                this.listener = listener;
                context.startActivity(new Intent(context, AcpActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        listener.onGranted();
    }
}
