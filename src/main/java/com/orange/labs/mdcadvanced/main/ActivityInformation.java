/*
 * Shows the app's name and the version name read from the package manager each time the Model
 * notifies.
 */
package com.orange.labs.mdcadvanced.main;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.orange.labs.mdcadvanced.R;

import java.util.Observable;

/**
 * The app's name and version.
 */
public class ActivityInformation extends ModelObserverActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        setDisplayHomeAsUpEnabled();
    }

    @Override
    public void update(Observable observable, Object data) {
        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the version part is left empty.
            versionName = "";
        }
        ((TextView) findViewById(R.id.information_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.information_version)).setText(getString(R.string.information_version, versionName));
    }
}
