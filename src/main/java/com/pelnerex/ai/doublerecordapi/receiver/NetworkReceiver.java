/*
 * Maps each connectivity broadcast to exactly one of three callbacks on every listener, based on
 * the active network at that moment. The listener list is passed in by the owner and shared with
 * it, not copied at construction.
 */
package com.pelnerex.ai.doublerecordapi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Turns connectivity broadcasts into disconnected / mobile / Wi-Fi calls on its listeners. */
public class NetworkReceiver extends BroadcastReceiver {

    public interface IOnNetworkStateChangedListener {
        void onDisconnected();

        void onChangeToMobile();

        void onChangeToWifi();
    }

    private final List<IOnNetworkStateChangedListener> mListeners;

    public NetworkReceiver(List<IOnNetworkStateChangedListener> listeners) {
        mListeners = listeners;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both leave info null, and that is
        // reported as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // The loop walks a snapshot, so a listener that registers or unregisters during its
        // callback cannot disturb it.
        for (IOnNetworkStateChangedListener l : new ArrayList<>(mListeners)) {
            if (info == null || !info.isConnected()) {
                l.onDisconnected();
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                l.onChangeToWifi();
            } else {
                l.onChangeToMobile();
            }
        }
    }
}
