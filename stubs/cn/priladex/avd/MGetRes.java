package cn.priladex.avd;

import android.content.Context;

/** Stand-in for the engine's resource lookup by name, in the app's own package. */
public final class MGetRes {
    public static int getIdByName(Context context, String defType, String name) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
