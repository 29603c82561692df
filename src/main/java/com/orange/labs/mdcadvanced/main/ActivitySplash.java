package com.orange.labs.mdcadvanced.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.controller.GlobalParamsManager;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.shared.GlobalParamsVO;
import com.orange.labs.mdcadvanced.utils.AndroidMPermissionsHelper;
import com.orange.labs.mdcadvanced.utils.MyAQuery;
import com.orange.labs.mdcadvanced.utils.UtilsNetwork;

/**
 * Activity for the Splash-screen
 */
public class ActivitySplash extends Activity {
	AlertDialog usageAccessDialog;
	MyAQuery aq;

	public boolean isDBInitFinish = false;
	private boolean isUsageAccessPermitted = false;
	private boolean isPermissionsPermitted = false;
	AndroidMPermissionsHelper androidMPermissionsHelper;
	private Thread startMainThread;

	/**
	 * Creates the activity, sets up the splash screen and starts the permissions check.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		aq = new MyAQuery(this);
		setContentView(R.layout.splash);
		TextView title = (TextView) findViewById(R.id.splash_screen_title);
		TextView subTitle = (TextView) findViewById(R.id.splash_screen_from);
		TextView subTitle2 = (TextView) findViewById(R.id.splash_screen_ol);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/HelvNeue55_roman.ttf");
		title.setTypeface(font);
		subTitle.setTypeface(font);
		subTitle2.setTypeface(font);

		// These resources hold the literal text "true"; any other value hides the element.
		aq.id(R.id.splash_screen_from_ol).visible("true".equals(getString(R.string.show_from_orange_labs_in_splash)));
		if (!"true".equals(getString(R.string.show_orange_logo_in_splash))) {
			aq.id(R.id.splash_logo).visible(false);
		}

		// panel splash ; need android 6+ permissions
		androidMPermissionsHelper = new AndroidMPermissionsHelper();
		androidMPermissionsHelper.setAndroidMPermissionsHelperListener(new AndroidMPermissionsHelper.AndroidMPermissionsHelperListener() {
			@Override
			public void onFinishingPermissionsRequest() {
				onFinishingPermissionRequestImpl();
			}
		});
		// When the helper finishes, it calls back into onFinishingPermissionRequestImpl.
		androidMPermissionsHelper.CheckPermissionsNeeded(this);
	}

	@Override
	protected void onResume() {
		// Below API 23 there are no runtime permissions, so startMain runs on every resume without
		// checks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // android m permission no necessary for < android 6
			isUsageAccessPermitted = true;
			startMain();
		} else if (isPermissionsPermitted && !UtilsNetwork.isGrantedUsageAccessSecurity(this) && (usageAccessDialog == null || !usageAccessDialog.isShowing())) {
			usageAccessDialog = UtilsNetwork.showErrorDialog(getString(R.string.network_stats_security_error_msg), this);
		} else if (isPermissionsPermitted && UtilsNetwork.isGrantedUsageAccessSecurity(this)) {
			if (usageAccessDialog != null) {
				usageAccessDialog.dismiss();
			}
			isUsageAccessPermitted = true;
			startMain();
		}
		super.onResume();
	}

	private void onFinishingPermissionRequestImpl() {
		// onResume branches only act once this is true.
		isPermissionsPermitted = true;
		if (!UtilsNetwork.isGrantedUsageAccessSecurity(this)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				usageAccessDialog = UtilsNetwork.showErrorDialog(getString(R.string.network_stats_security_error_msg), this);
			}
		}
	}

	/**
	 * Starts the activity {@link ActivityMain} and finish the current activity.
	 */
	private void startMain() {
		// Keeps the splash visible for at least 2000 ms. startActivity and finish run on this
		// background thread, started once for the splash and interrupted when it is destroyed.
		if (startMainThread != null) {
			return;
		}
		startMainThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);

					Intent mainIntent = new Intent(getApplicationContext(), ActivityMain.class);
					startActivity(mainIntent);
					finish();
				} catch (InterruptedException e) {
					// Restores the interrupt flag and closes the splash without opening main.
					Thread.currentThread().interrupt();
					finish();
				}
			}
		});
		startMainThread.start();

		// load the traffic parameters of each traffic type once
		GlobalParamsManager globalParamsManager = GlobalParamsManager.getInstance(this);
		// Runs on the calling thread while the delayed thread sleeps. The returned values are
		// discarded; the calls are made for their loading effect.
		GlobalParamsVO globalParamsVO = globalParamsManager.getGlobalParamsVO();
		globalParamsVO.getTrafficParamsVO(Constants.TrafficType.MOBILE);
		globalParamsVO.getTrafficParamsVO(Constants.TrafficType.ROAMING);
		globalParamsVO.getTrafficParamsVO(Constants.TrafficType.OTHER);
	}

	@Override
	protected void onDestroy() {
		if (startMainThread != null) {
			startMainThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// back button disabled
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results are forwarded so the helper can end the request flow.
		androidMPermissionsHelper.onRequestPermissionResultImpl(getApplicationContext(), requestCode, grantResults);
	}
}
