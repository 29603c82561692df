/*
 * Broadcast receiver that refreshes the app list once the device has a connected network. On every
 * qualifying broadcast, the handler given at construction is passed to the singleton manager's
 * refresh.
 */
package com.orange.essentials.appsplus.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.orange.essentials.appsplus.handler.AppsPlusReceivedAppListHandler;

public class AppsPlusNetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = AppsPlusNetworkChangeReceiver.class.getName();
    private AppsPlusReceivedAppListHandler handler;

    public AppsPlusNetworkChangeReceiver(AppsPlusReceivedAppListHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null value means there is no default network at all, so it is checked before
        // isConnected is called on it.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) {
            if (activeNetwork.isConnected()) {
                Log.i(TAG, "Requesting Apps Plus List Refresh after connectivity acquired");
                AppsPlusManager.getInstance().refresh(handler);
            }
        }
    }
}
