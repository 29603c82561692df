/*
 * Builds a vertical layout of a title and a 120 dp high bars view once, in the constructor, and
 * adds it to the given container. Each draw call then reloads the values from the daily archive
 * and invalidates the view, whose onDraw reads mValues. The bars follow the order in which the
 * archive map returns its values.
 */
package com.orange.labs.mdcadvanced.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.shared.StatsItemVO;
import com.orange.labs.mdcadvanced.storage.DBOpenHelper;
import com.orange.labs.mdcadvanced.utils.UtilsHelper;

import java.util.ArrayList;

/**
 * Bar chart of an app's daily archive for one traffic type, one bar a day, drawn in a container.
 */
public class GraphTraffic {

    Activity mActivity;
    TextView mTitle;
    BarsView mBarsView;
    public ArrayList<Long> mValues = new ArrayList<>();

    public GraphTraffic(Activity activity, ViewGroup container) {
        mActivity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TextView(activity);
        mBarsView = new BarsView(activity);
        layout.addView(mTitle);
        layout.addView(mBarsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (120 * activity.getResources().getDisplayMetrics().density)));
        container.addView(layout);
    }

    public void draw(String appId, Constants.TrafficType trafficType, int titleRes) {
        mTitle.setText(titleRes);
        DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(mActivity);
        // A fresh list replaces the old one, so a second draw doesn't append to the first app's
        // bars.
        mValues = new ArrayList<>();
        for (StatsItemVO statsItemVO : dbOpenHelper.readArchives(dbOpenHelper.getReadableDatabase(), false, appId).values()) {
            mValues.add(statsItemVO.getBytes(trafficType));
        }
        mBarsView.invalidate();
    }

    class BarsView extends View {
        Paint mPaint = new Paint();

        BarsView(Context context) {
            super(context);
            mPaint.setColor(UtilsHelper.getColorWrapper(R.color.theme_light, context));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Starting at 1 keeps the division below defined when every value is 0 or there are
            // none; such bars get no height.
            long max = 1;
            for (long value : mValues) {
                max = Math.max(max, value);
            }
            float barWidth = (float) getWidth() / Math.max(1, mValues.size());
            for (int i = 0; i < mValues.size(); i++) {
                // Each bar's top is scaled to the largest value, with 1 px left free on both
                // sides. With values 50 and 100 on a 200 × 120 view, bars are 100 px wide: the
                // first spans x 1 to 99 from y 60, and the second x 101 to 199 from y 0.
                canvas.drawRect(i * barWidth + 1, getHeight() * (1 - (float) mValues.get(i) / max),
                        (i + 1) * barWidth - 1, getHeight(), mPaint);
            }
        }
    }
}
