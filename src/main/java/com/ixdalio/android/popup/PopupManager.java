package com.ixdalio.android.popup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

/**
 * Decides which popup shows at a launch. The popup list comes from the webinsert server; the
 * launch count and the last show time of each popup type are kept on the device.
 */
public class PopupManager {

    private Activity activity;
    private int store;
    private String language;
    private boolean log;

    private SharedPreferences preferences;
    private List<Popup> popups = null;
    private AsyncTask<Void, Void, List<Popup>> task = null;

    public PopupManager(Activity activity, int store, String language, boolean log) {
        this.activity = activity;
        this.store = store;
        this.language = language;
        this.log = log;
        preferences = activity.getSharedPreferences("popup", Context.MODE_PRIVATE);
    }

    /**
     * Loads the popup list, unless this manager holds it already and force is false. The listener
     * gets the list, onFailed when the server cannot be read, or onCancelled after abort().
     *
     * @return false when no load could start: one is running already, or there is no network
     */
    public boolean load(boolean force, final TaskListener listener) {
        if (popups != null && !force) {
            listener.onSucceed(popups);
            return true;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (task != null || networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }
        final String packageName = activity.getPackageName();
        task = new AsyncTask<Void, Void, List<Popup>>() {
            @Override
            protected List<Popup> doInBackground(Void... params) {
                try {
                    String url = NetworkUtil.getWebinsertUri("cmd=getpopups&app=" + packageName
                            + "&lang=" + language + "&store=" + store).toASCIIString();
                    InputStreamReader reader = new InputStreamReader(NetworkUtil.getInputStreamForUrl(url), "UTF-8");
                    try {
                        Popup[] list = new Gson().fromJson(reader, Popup[].class);
                        return list == null ? null : Arrays.asList(list);
                    } finally {
                        reader.close();
                    }
                } catch (IOException | URISyntaxException | JsonParseException e) {
                    if (log) Log.e("IDMOBILE", "PopupManager.load: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Popup> result) {
                task = null;
                if (result == null) {
                    listener.onFailed(null);
                } else {
                    popups = result;
                    listener.onSucceed(popups);
                }
            }

            @Override
            protected void onCancelled(List<Popup> result) {
                task = null;
                listener.onCancelled();
            }
        }.execute();
        return true;
    }

    /**
     * Counts one more launch for the popup type.
     *
     * @return the new launch count
     */
    public int incrementPopupCount(int type) {
        int count = preferences.getInt("count_" + type, 0) + 1;
        preferences.edit().putInt("count_" + type, count).apply();
        return count;
    }

    /**
     * The popup in force at this launch count: the one with the latest start not after it, null
     * when there is none.
     */
    public Popup getStartPopup(int count) {
        Popup startPopup = null;
        if (popups != null) {
            for (Popup popup : popups) {
                if (popup.start <= count && (startPopup == null || popup.start > startPopup.start)) {
                    startPopup = popup;
                }
            }
        }
        return startPopup;
    }

    /**
     * Whether the popup is due at this launch count: on its start launch, then every repeat
     * launches, and not sooner than interval seconds after the last show of its type.
     */
    public boolean shouldPopupAtStart(Popup popup, int count) {
        if (popup == null || count < popup.start) {
            return false;
        }
        boolean dueLaunch = popup.repeat > 0 ? (count - popup.start) % popup.repeat == 0 : count == popup.start;
        long lastTime = preferences.getLong("time_" + popup.type, 0);
        return dueLaunch && System.currentTimeMillis() - lastTime >= popup.interval * 1000;
    }

    public void updateLastPopupTime(int type) {
        preferences.edit().putLong("time_" + type, System.currentTimeMillis()).apply();
    }

    /**
     * Ends a running load; its listener then gets onCancelled.
     */
    public void abort() {
        if (task != null) {
            task.cancel(true);
        }
    }
}
