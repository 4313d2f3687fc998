package com.ixdalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's privacy choices. The identifier and location choices are null until stored.
 */
public class PrivacyDao {

    private SharedPreferences preferences;

    public PrivacyDao(Context context) {
        preferences = context.getSharedPreferences("privacy", Context.MODE_PRIVATE);
    }

    public boolean getAcceptPrivacy() {
        return preferences.getBoolean("accept_privacy", false);
    }

    public void saveAcceptPrivacy(boolean accept) {
        preferences.edit().putBoolean("accept_privacy", accept).apply();
    }

    /** The older single flag, read once to migrate to the identifier and location choices. */
    public boolean getOptOut() {
        return preferences.getBoolean("opt_out", false);
    }

    public Boolean getUseIdentifiers() {
        return getBoolean("use_identifiers");
    }

    public void setUseIdentifiers(boolean useIdentifiers) {
        preferences.edit().putBoolean("use_identifiers", useIdentifiers).apply();
    }

    public Boolean getUseLocation() {
        return getBoolean("use_location");
    }

    public void setUseLocation(boolean useLocation) {
        preferences.edit().putBoolean("use_location", useLocation).apply();
    }

    private Boolean getBoolean(String key) {
        return preferences.contains(key) ? preferences.getBoolean(key, false) : null;
    }
}
