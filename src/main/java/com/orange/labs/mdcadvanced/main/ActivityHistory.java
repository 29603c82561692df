/*
 * Rebuilds, on each Model notification, a list of archived periods read from the database. The
 * keys of the counted-apps total are scanned for period numbers, each period becomes one row with
 * its start date and the volume of each traffic type, and an empty history shows a single
 * placeholder row.
 */
package com.orange.labs.mdcadvanced.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.HistoryStatsGlobalVO;
import com.orange.labs.mdcadvanced.model.shared.StatsItemVO;
import com.orange.labs.mdcadvanced.storage.DBOpenHelper;
import com.orange.labs.mdcadvanced.utils.UtilsDatePeriods;

import java.util.ArrayList;
import java.util.Observable;
import java.util.TreeSet;

/**
 * The counted volume of each archived month, per traffic type.
 */
public class ActivityHistory extends ModelObserverActivity {

    ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        mListView = (ListView) findViewById(R.id.history_list);
        setDisplayHomeAsUpEnabled();
    }

    @Override
    public void update(Observable observable, Object data) {
        DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(this);
        HistoryStatsGlobalVO historyStatsGlobalVO = dbOpenHelper.readHistoryStatsGlobalVO(dbOpenHelper.getReadableDatabase());
        String[] trafficTypes = getResources().getStringArray(R.array.traffic_types);
        ArrayList<String> rows = new ArrayList<>();
        // The TreeSet sorts the periods in ascending order and drops duplicates.
        TreeSet<Long> periods = new TreeSet<>();
        // The key built with an empty period serves as the prefix; the rest of each matching key
        // is read as the period number, and a non-numeric rest would throw NumberFormatException.
        String keyPrefix = historyStatsGlobalVO.getKey(Constants.TOTAL_APP_COUNTED, "");
        for (String key : historyStatsGlobalVO.statsItemVOs.keySet()) {
            if (key.startsWith(keyPrefix)) {
                periods.add(Long.valueOf(key.substring(keyPrefix.length())));
            }
        }
        for (Long period : periods) {
            StatsItemVO statsItemVO = historyStatsGlobalVO.get(Constants.TOTAL_APP_COUNTED, String.valueOf(period));
            StringBuilder volumes = new StringBuilder();
            for (Constants.TrafficType trafficType : Constants.TRAFFIC_TYPES) {
                // Traffic type names are looked up by ordinal, so R.array.traffic_types must
                // follow the enum order; the volumes read like "name volume, name volume".
                volumes.append(volumes.length() == 0 ? "" : ", ").append(trafficTypes[trafficType.ordinal()]).append(' ')
                        .append(mModel.formatter.getVolumes(statsItemVO.getBytes(trafficType)));
            }
            rows.add(mModel.formatter.string(R.string.history_row,
                    mModel.formatter.getShortDateWithYear(UtilsDatePeriods.extractMonthlyPeriodStartDate(period)), volumes));
        }
        if (rows.isEmpty()) {
            rows.add(getString(R.string.history_empty));
        }
        // A new adapter is set on every update, replacing the rows shown before.
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
