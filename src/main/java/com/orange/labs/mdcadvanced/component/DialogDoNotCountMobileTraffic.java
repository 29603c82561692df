/*
 * Shows a list dialog for one app with four choices and maps the tapped index to two flags passed
 * to mController.setDoNotCountMobileRoamingTraffic. The dialog is built, shown and styled entirely
 * in the constructor.
 */
package com.orange.labs.mdcadvanced.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.controller.Controller;
import com.orange.labs.mdcadvanced.model.shared.AppParamsVO;
import com.orange.labs.mdcadvanced.utils.MyAQuery;
import com.orange.labs.mdcadvanced.utils.UtilsCustomUIComponent;

public class DialogDoNotCountMobileTraffic {

    MyAQuery aq;
    Controller mController;

    public DialogDoNotCountMobileTraffic(View thisView, final AppParamsVO appParamsVO) {

        // The view's context is cast to Activity, so the view must live in an Activity or this
        // throws ClassCastException.
        Activity activity = ((Activity) thisView.getContext());
        mController = Controller.getInstance(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The title is lowercased with the locale from the view's resource configuration.
        String title = thisView.getContext().getString(R.string.detail_app_parameter_do_not_count).toLowerCase(thisView.getResources().getConfiguration().locale);

        builder.setTitle(title)
                .setItems(R.array.do_not_count_mobile_trafic_options, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first flag is true for items 1 and 3, the second for items 2 and 3,
                        // so item 0 clears both and item 3 sets both.
                        mController.setDoNotCountMobileRoamingTraffic(appParamsVO, (which == 1 || which == 3), (which == 2 || which == 3));
                    } // end onClick()
                });
        Dialog dialog = builder.create();
        dialog.show();
        // Styling runs after show(), once the dialog's views have been created.
        UtilsCustomUIComponent.customizeAlertDialog((AlertDialog) dialog);
    }
}
