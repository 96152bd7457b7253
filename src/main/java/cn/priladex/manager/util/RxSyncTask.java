package cn.priladex.manager.util;

import io.reactivex.android.schedulers.AndroidSchedulers;

/** Runs small tasks on the main thread. */
public class RxSyncTask {
    private static final RxSyncTask INSTANCE = new RxSyncTask();

    public interface Action02 {
        void onTask();
    }

    public static RxSyncTask getInstance() {
        return INSTANCE;
    }

    public void executeOnMainThread(final Action02 action) {
        AndroidSchedulers.mainThread().scheduleDirect(action::onTask);
    }
}
