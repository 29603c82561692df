/*
 * Feeds a grid or list with one row per app in the given list, each showing that app's icon and
 * label. Rows take their display data from the shared Model, looked up by app id.
 */
package com.orange.labs.mdcadvanced.main;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.model.shared.AppParamsVO;
import com.orange.labs.mdcadvanced.model.ui.AppInfoVO;
import com.orange.labs.mdcadvanced.model.ui.Model;
import com.orange.labs.mdcadvanced.utils.MyAQuery;

import java.util.ArrayList;

public class AdapterImage extends BaseAdapter {
    Context mContext;
    Model mModel;
    ArrayList<AppParamsVO> mAppParamsVOs;

    LayoutInflater mInflater = null;

    public AdapterImage(Context context, ArrayList<AppParamsVO> appParamsVOs) {
        mContext = context;
        mAppParamsVOs = appParamsVOs;
        // The context is cast to Activity to reach the Model, so callers must pass an Activity.
        mModel = Model.getInstance((Activity) context);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mAppParamsVOs.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppParamsVOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are identified by position only.
        return 0;
    }

    // fill a list item with the icon and label of the app at the given position
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // A recycled row is reused as is; a new one is inflated without a parent and then filled
        // the same way.
        if (convertView == null) {
            v = mInflater.inflate(R.layout.list_item_blocked_app, null);
        }

        MyAQuery aq = new MyAQuery(v);
        // Icon and label come from the model's AppInfoVO for this app's id, looked up on every
        // bind.
        AppInfoVO appInfoVO = mModel.getAppInfoVO(mAppParamsVOs.get(position).id);

        aq.id(R.id.image).image(appInfoVO.drawable);
        aq.id(R.id.text).text(appInfoVO.label);

        return v;
    }
}
