/*
 * Asks the user, on API 23 and later, for the contacts, phone state and external storage
 * permissions the app still lacks, and tells one registered listener when that round is over.
 * CheckPermissionsNeeded starts the round. The host activity must forward its permission result to
 * onRequestPermissionResultImpl, which matches the request code against lastPermissionRequestId
 * before calling the listener. A null listener is skipped without error, so a listener set late
 * misses the finish notice whenever no request needs to be sent.
 */
package com.orange.labs.mdcadvanced.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndroidMPermissionsHelper {

    public interface AndroidMPermissionsHelperListener {
        void onFinishingPermissionsRequest();
    }

    private final static int READ_CONTACTS_TAG_ID = 1;
    private final static int READ_PHONE_STAT_TAG_ID = 2;
    /**
     * Request code for the combined batch. It is also the initial value of
     * lastPermissionRequestId, so a result carrying this code is accepted even before any request
     * has been recorded.
     */
    private final static int ALL_PERMISSIONS_CODE = 3;

    /**
     * Request code of the last request actually sent; results with any other code are ignored.
     */
    private int lastPermissionRequestId = ALL_PERMISSIONS_CODE;

    private AndroidMPermissionsHelperListener androidMPermissionsHelperListener;

    public void setAndroidMPermissionsHelperListener(AndroidMPermissionsHelperListener androidMPermissionsHelperListener) {
        this.androidMPermissionsHelperListener = androidMPermissionsHelperListener;
    }

    /**
     * Below API 23 permissions are granted at install time, so the listener is called at once.
     * From API 23 the listener is called from the permission result, or at once when every
     * permission is already granted.
     */
    public void CheckPermissionsNeeded(Activity activity) {
        // Runtime permission requests exist only from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] neededPermissions = new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            checkPermissions(activity, Arrays.asList(neededPermissions), ALL_PERMISSIONS_CODE);
        } else {
            if (androidMPermissionsHelperListener != null) {
                androidMPermissionsHelperListener.onFinishingPermissionsRequest();
            }
        }
    }

    /**
     * Builds one batch of the permissions not yet granted. permissionId is recorded only when a
     * request is really sent; with nothing to ask, the listener is told at once.
     */
    private void checkPermissions(Activity activity, List<String> neededPermission, int permissionId) {
        // Keeps only the permissions still denied, in input order, so granted ones are never asked
        // again.
        List<String> wantedPermissions = new ArrayList<>();
        for (int j = 0; j < neededPermission.size(); j++) {
            if (ContextCompat.checkSelfPermission(activity, neededPermission.get(j)) != PackageManager.PERMISSION_GRANTED) {
                wantedPermissions.add(neededPermission.get(j));
            }
        }

        if (wantedPermissions.size() > 0) {
            String[] wantedPermissionsArray = wantedPermissions.toArray(new String[wantedPermissions.size()]);
            ActivityCompat.requestPermissions(activity, wantedPermissionsArray, permissionId);
            // Saved so the later asynchronous result can be matched to this batch.
            lastPermissionRequestId = permissionId;
        } else if (androidMPermissionsHelperListener != null) {
            androidMPermissionsHelperListener.onFinishingPermissionsRequest();
        }
    }

    /**
     * Single-permission variant: it asks only when that permission is denied and, unlike
     * checkPermissions, does not call the listener when it is already granted.
     */
    private void checkPermission(Activity activity, String neededPermission, int permissionId) {
        if (ContextCompat.checkSelfPermission(activity, neededPermission) != PackageManager.PERMISSION_GRANTED) {
            String[] wantedPermissionsArray = new String[1];
            wantedPermissionsArray[0] = neededPermission;
            ActivityCompat.requestPermissions(activity, wantedPermissionsArray, permissionId);
            lastPermissionRequestId = permissionId;
        }
    }


    /**
     * grantResults is not inspected, so the listener is called whether the user granted or denied;
     * only the request code decides. Below API 23 nothing happens here, since
     * CheckPermissionsNeeded has already notified the listener.
     */
    public void onRequestPermissionResultImpl(Context context, int requestCode, @NonNull int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == lastPermissionRequestId) {
                if (androidMPermissionsHelperListener != null) {
                    androidMPermissionsHelperListener.onFinishingPermissionsRequest();
                }
            }
        }
    }
}
