/*
 * Handles the reply to a report posted by BugReporter.flush. It only logs, under the reporter's
 * tag, that an acknowledgement arrived; it ignores the response body and status.
 */
package com.orange.labs.mdcadvanced.utils;

import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

class AckCallback extends AjaxCallback<String> {

    final BugReporter bugReporter;

    AckCallback(BugReporter bugReporter) {
        this.bugReporter = bugReporter;
    }

    @Override
    public void callback(String url, String object, AjaxStatus status) {
        Log.i(BugReporter.TAG, "ack received");
    }
}
