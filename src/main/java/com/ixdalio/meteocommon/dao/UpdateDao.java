/*
 * Keeps, in the "update" preferences, the version string last recorded and one pending update
 * notice made of a time, a title and a text.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * The app version last seen and the update notice waiting for its alarm.
 */
public class UpdateDao {

    private SharedPreferences preferences;

    public UpdateDao(Context context) {
        preferences = context.getSharedPreferences("update", Context.MODE_PRIVATE);
    }

    public String getCurrentVersion() {
        return preferences.getString("current_version", null);
    }

    public void setCurrentVersion(String version) {
        // apply() makes the value visible to later reads at once and writes it to disk in the
        // background.
        preferences.edit().putString("current_version", version).apply();
    }

    public void saveUpdateNotification(Calendar time, String title, String text) {
        // The three values go through one editor, so a later save replaces all of them together;
        // the time is kept as epoch milliseconds.
        preferences.edit().putLong("update_time", time.getTimeInMillis()).putString("update_title", title)
                .putString("update_text", text).apply();
    }

    public String getUpdateTitle() {
        // Both getters return null until a notice has been saved.
        return preferences.getString("update_title", null);
    }

    public String getUpdateText() {
        return preferences.getString("update_text", null);
    }
}
