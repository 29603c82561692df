package com.orange.labs.mdcadvanced.main;

import android.os.Bundle;

import com.orange.labs.mdcadvanced.R;

/**
 * Shown instead of the app while the SIM is locked; back leaves the app.
 */
public class ActivitySimlock extends MDCAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simlock);
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
