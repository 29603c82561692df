package com.orange.labs.mdcadvanced.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.collector.DataCollectorService;
import com.orange.labs.mdcadvanced.controller.Controller;
import com.orange.labs.mdcadvanced.model.ui.Model;
import com.orange.labs.mdcadvanced.utils.UtilsNetwork;

import java.util.Observer;

/**
 *
 * abstract activity class that is observer of Model and is in charge of forwarding
 * to simlock page if sim is locked
 *
 * this class is not meant to enforce any abstract method
 */
public abstract class ModelObserverActivity extends MDCAActivity implements Observer {

    protected Model mModel;
    protected Controller mController;
    // the boolean variable which tells if the sim card is locked or not
    private boolean simlocked = false;

    /**
     * used to observe if model is changing (counters) and to observe if sim card is locked or not
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The simlock state is read only here, so a SIM change while this activity exists is not
        // seen until it is created again.
        super.onCreate(savedInstanceState);
        mModel = Model.getInstance(this);
        mController = Controller.getInstance(this);
        DataCollectorService.startCollectIfNotStartedYet(this);
        UtilsNetwork.MccMnc mccMnc = UtilsNetwork.MccMnc.getMccMnc(getApplicationContext());
        simlocked = mccMnc.isSimLocked();

    }

    /**
     * used to observe if model is changing (counters) also used to start simlock
     * activity if sim card is locked
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registration and the counter increment pair with the removal and decrement in onPause;
        // keep both halves in matching lifecycle callbacks or numberOfObservingActivities drifts.
        mModel.addObserver(this);
        mModel.numberOfObservingActivities++;
        // Called after registering, so any observer notification the refresh produces reaches this
        // activity.
        mController.refresh();
        if (simlocked) {
            Intent intent = new Intent(getApplicationContext(), ActivitySimlock.class);
            // If ActivitySimlock is already in the task, the activities above it are finished
            // instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // we add this boolean to let the simlock activity know that quit was requested
            intent.putExtra("com.orange.labs.mdcadvanced.QUIT_REQUESTED", true);
            startActivity(intent);
        }
    }

    /**
     * used to remove activity from the list of observers
     */
    @Override
    protected void onPause() {
        super.onPause();
        mModel.deleteObserver(this);
        mModel.numberOfObservingActivities--;
    }


    /**
     * Runs before each menu display. The debug entries are always removed. getClass() must match
     * exactly, so a subclass of one of these activities keeps its own item. Returning true lets
     * the menu show.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.removeItem(R.id.menu_debug_settings);
        menu.removeItem(R.id.menu_debug);
        // the menu item of the current activity is hidden
        if (getClass() == ActivityHistory.class) {
            menu.removeItem(R.id.menu_history);
        }
        if (getClass() == ActivityInformation.class) {
            menu.removeItem(R.id.menu_info);
        }
        if (getClass() == ActivityShare.class) {
            menu.removeItem(R.id.menu_share);
        }
        return true;
    }
}
