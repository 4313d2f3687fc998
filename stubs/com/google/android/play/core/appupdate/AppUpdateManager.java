// Stand-in for Google Play's in-app update service, which is not here: it answers that no update
// is available unless a test offers one; the update flow opens the app's store page for a result.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {

    /** Set by tests only. */
    public static boolean updateOffered = false;

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<AppUpdateInfo>(new AppUpdateInfo(updateOffered
                ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())), requestCode);
        return true;
    }
}
