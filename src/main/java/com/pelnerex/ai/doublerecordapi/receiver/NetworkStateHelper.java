/*
 * A process-wide singleton that registers one NetworkReceiver on the application context. The
 * receiver is handed this helper's own listener list, so listeners added later through register
 * still get callbacks. register works before init, but nothing arrives until init has run.
 */
package com.pelnerex.ai.doublerecordapi.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Registers one NetworkReceiver for the process and hands its calls to the registered listeners. */
public class NetworkStateHelper {

    private static final NetworkStateHelper sInstance = new NetworkStateHelper();

    /**
     * Copy-on-write lets register and unRegister run from any thread while the receiver walks the
     * list.
     */
    private final List<NetworkReceiver.IOnNetworkStateChangedListener> mListeners = new CopyOnWriteArrayList<>();

    private NetworkReceiver mReceiver;

    public static NetworkStateHelper getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        // Later init calls do nothing, and synchronized keeps two threads from both registering a
        // receiver.
        if (mReceiver == null) {
            mReceiver = new NetworkReceiver(mListeners);
            context.getApplicationContext().registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void register(NetworkReceiver.IOnNetworkStateChangedListener listener) {
        // Adding the same listener twice makes each callback fire twice for it; one remove drops
        // only one copy.
        mListeners.add(listener);
    }

    public void unRegister(NetworkReceiver.IOnNetworkStateChangedListener listener) {
        mListeners.remove(listener);
    }
}
