package com.orange.labs.mdcadvanced.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.labs.mdcadvanced.controller.Controller;

/**
 * This narrow receiver is used to refresh the UI.
 */
public class UiBroadcastReceiver extends BroadcastReceiver {

    /**
     * Every broadcast received triggers an auto refresh; the intent's action and extras are
     * ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Controller.autoRefresh(context);
    }
}
