/*
 * Shows the home list built from DrawerPanelDataModelHolder and opens the screen at the same
 * position in SCREENS when an entry is tapped. Entries at positions below the number of traffic
 * types first switch the Controller's traffic type, which refreshes the Model, so the detail
 * screen opens on that type.
 */
package com.orange.labs.mdcadvanced.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.DrawerPanelDataModelHolder;
import com.orange.labs.mdcadvanced.model.NavigatorDrawerItem;

import java.util.Observable;

/**
 * Home: the traffic types and the other screens, in the order of navigation_drawer_items_titles.
 */
public class ActivityMain extends ModelObserverActivity {

    /**
     * Indexed by list position, so it must have at least as many entries as the home list, in the
     * same order; the detail entries differ only by the traffic type set before they start.
     */
    static final Class<?>[] SCREENS = {ActivityTrafficDetail.class, ActivityTrafficDetail.class,
            ActivityTrafficDetail.class, ActivityHistory.class, ActivityInformation.class, ActivityShare.class};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ListView listView = (ListView) findViewById(R.id.main_list);
        listView.setAdapter(new ArrayAdapter<NavigatorDrawerItem>(this, R.layout.list_item_navigation,
                new DrawerPanelDataModelHolder(this).getListOfNavDrawerItems()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row view is reused as is; only the icon and title are set again.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.list_item_navigation, parent, false);
                ((ImageView) view.findViewById(R.id.icon)).setImageResource(getItem(position).icon);
                ((TextView) view.findViewById(R.id.title)).setText(getItem(position).title);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching before startActivity means the Model already holds the new type when
                // the detail screen is created.
                if (position < Constants.TRAFFIC_TYPES.size()) {
                    mController.setTrafficType(Constants.TRAFFIC_TYPES.get(position));
                }
                startActivity(new Intent(ActivityMain.this, SCREENS[position]));
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // the home list shows no figures
    }
}
