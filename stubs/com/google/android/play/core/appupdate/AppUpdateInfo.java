// Stand-in for Google Play's answer on an update of the app.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;

public class AppUpdateInfo {

    private int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return appUpdateType == AppUpdateType.IMMEDIATE;
    }
}
