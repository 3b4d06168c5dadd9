package com.telroza.manga_fans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telroza.manga_fans.debug.NetworkUtils;

/**
 * Tells its listener when the network comes back or goes. The sticky broadcast delivered on
 * registration is ignored.
 */
public class NetWorkStateChangeReceiver extends BroadcastReceiver {
    private NetworkStateListener listener;

    public interface NetworkStateListener {
        void onNetworkAvailable();

        void onNetworkLost();
    }

    public void setNetworkStateListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast() || listener == null) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            listener.onNetworkAvailable();
        } else {
            listener.onNetworkLost();
        }
    }
}
