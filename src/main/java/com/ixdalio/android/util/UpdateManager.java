/*
 * Wraps the Play in-app update manager. checkForUpdate requests the update info, and only when an
 * update is available and the immediate type is allowed does it start the immediate flow under
 * UPDATE_REQUEST_CODE. The owning activity must forward its onActivityResult calls here; they are
 * only logged, and only for that code. destroy drops the activity, so a lookup answered later is
 * ignored.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Asks the store whether an update of the app is available and starts its update flow from the
 * given activity, which hands the flow's result back through onActivityResult.
 */
public class UpdateManager {

    public static boolean LOG = false;

    /**
     * The flow's result comes back with this code; onActivityResult ignores every other code.
     */
    static final int UPDATE_REQUEST_CODE = 1001;

    private Activity activity;
    private AppUpdateManager appUpdateManager;

    public UpdateManager(Activity activity) {
        this.activity = activity;
        appUpdateManager = AppUpdateManagerFactory.create(activity);
    }

    public void checkForUpdate() {
        // Only success is handled; a failed info lookup does nothing here.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (LOG) Log.d("IDMOBILE", "UpdateManager.onSuccess: updateAvailability:" + appUpdateInfo.updateAvailability());
                // Nothing is started once the activity is gone.
                if (activity != null && appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        // IMMEDIATE runs the full-screen update flow, whose result reaches the
                        // activity under UPDATE_REQUEST_CODE.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e("IDMOBILE", "UpdateManager: update flow not started", e);
                    }
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logging only; the result changes no state.
        if (requestCode == UPDATE_REQUEST_CODE && LOG) {
            Log.d("IDMOBILE", "UpdateManager.onActivityResult: update " + (resultCode == Activity.RESULT_OK ? "accepted" : "cancelled, resultCode:" + resultCode));
        }
    }

    public void destroy() {
        // CountryApplication calls this before it replaces the manager, so a pending success
        // callback finds a null activity.
        activity = null;
    }
}
