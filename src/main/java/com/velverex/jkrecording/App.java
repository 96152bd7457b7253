package com.velverex.jkrecording;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Application: holds the app's context, its preferences (the login token is kept there) and
 * the screens that registered themselves with addActivity.
 */
public class App extends Application {

    private static App context;
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getSp() {
        return context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public static File getCacheDirectory() {
        return context.getCacheDir();
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }
}
