/*
 * Offers a plain-text message naming the app, through the system chooser, to any app that handles
 * ACTION_SEND, and shows the same text on screen.
 */
package com.orange.labs.mdcadvanced.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.mdcadvanced.R;

import java.util.Observable;

/**
 * Shares a text about the app.
 */
public class ActivityShare extends ModelObserverActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setDisplayHomeAsUpEnabled();
        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getShareText());
                // The chooser lets the user pick the target each time instead of a remembered
                // default.
                startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));
            }
        });
    }

    String getShareText() {
        return getString(R.string.share_text, getString(R.string.app_name));
    }

    /**
     * The shown text is rebuilt on each Model notification from the same resource as the shared
     * one.
     */
    @Override
    public void update(Observable observable, Object data) {
        ((TextView) findViewById(R.id.share_text)).setText(getShareText());
    }
}
