package com.ixdalio.meteocommon;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixdalio.android.util.UpdateManager;

public class CountryApplication extends Application {

    private UpdateManager updateManager;
    private boolean needConsentButton = false;

    /**
     * Asks the store for an update; its flow starts from the activity, which hands its result to
     * handleUpdateManagerOnActivityResult.
     */
    public void checkForUpdates(Activity activity) {
        destroyUpdateManager();
        updateManager = new UpdateManager(activity);
        updateManager.checkForUpdate();
    }

    public void handleUpdateManagerOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (updateManager != null) {
            updateManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void destroyUpdateManager() {
        if (updateManager != null) {
            updateManager.destroy();
            updateManager = null;
        }
    }

    public boolean getNeedConsentButton() {
        return needConsentButton;
    }

    /** Whether the main screen offers the consent platform's privacy options. */
    public void setNeedConsentButton(boolean needConsentButton) {
        this.needConsentButton = needConsentButton;
    }
}
