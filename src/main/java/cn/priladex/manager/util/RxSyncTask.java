/*
 * Queues each task on RxAndroid's main-thread scheduler and returns at once, without waiting for
 * the task to run.
 */
package cn.priladex.manager.util;

import io.reactivex.android.schedulers.AndroidSchedulers;

/** Runs small tasks on the main thread. */
public class RxSyncTask {
    private static final RxSyncTask INSTANCE = new RxSyncTask();

    public interface MainThreadTask {
        void onTask();
    }

    public static RxSyncTask getInstance() {
        return INSTANCE;
    }

    public void executeOnMainThread(final MainThreadTask action) {
        AndroidSchedulers.mainThread().scheduleDirect(action::onTask);
    }
}
