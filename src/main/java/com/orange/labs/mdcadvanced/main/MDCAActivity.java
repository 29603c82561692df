/*
 * Gives every subclass the same options menu and handles its items: up closes the current screen,
 * and the other items start the history, information or share screen.
 */
package com.orange.labs.mdcadvanced.main;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.orange.labs.mdcadvanced.R;

/**
 * Base of the app's screens: the options menu (history, information, share) and the up button.
 */
public abstract class MDCAActivity extends Activity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up finishes this activity, returning to whichever screen is below it, rather than
        // starting a parent screen.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_history) {
            startActivity(new Intent(this, ActivityHistory.class));
        } else if (id == R.id.menu_info) {
            startActivity(new Intent(this, ActivityInformation.class));
        } else if (id == R.id.menu_share) {
            startActivity(new Intent(this, ActivityShare.class));
        } else {
            // Unhandled items go to the platform, which returns false for them.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    protected void setDisplayHomeAsUpEnabled() {
        // Guarded because a theme without an action bar returns null here.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
