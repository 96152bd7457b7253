package com.pelnerex.santilib.util;

import android.os.Handler;
import android.os.Looper;

/** Runs a task once on a looper's thread after a delay. */
public class LoopTask {

    public interface Task {
        void onTask();
    }

    public static void delayTask(Looper looper, long delayMillis, final Task task) {
        new Handler(looper).postDelayed(new Runnable() {
            @Override
            public void run() {
                task.onTask();
            }
        }, delayMillis);
    }
}
