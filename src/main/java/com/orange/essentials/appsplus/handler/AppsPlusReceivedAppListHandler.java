package com.orange.essentials.appsplus.handler;

import com.orange.essentials.appsplus.model.AppsPlusApplication;

import java.util.List;

/**
 * Told the outcome of AppsPlusManager.refresh, on the main thread: exactly one of the two calls.
 */
public interface AppsPlusReceivedAppListHandler {

    /**
     * Each section comes first as an entry of the section's type, followed by its applications.
     */
    void onAppListReceived(List<AppsPlusApplication> applications);

    void onAppListFailure(String message);
}
