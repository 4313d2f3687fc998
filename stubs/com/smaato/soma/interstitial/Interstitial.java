// Stand-in for the Smaato ad SDK's interstitial, which is not rebuilt here: only the members the
// app calls. It is ready when a publisher and an adspace are set, is shown (and closed) at once,
// and calls its listener back on the main looper.
package com.smaato.soma.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.UserSettings;

public class Interstitial {

    private AdSettings adSettings = new AdSettings();
    private UserSettings userSettings = new UserSettings();
    private InterstitialAdListener listener;
    private boolean locationUpdateEnabled = true;
    private Handler handler = new Handler(Looper.getMainLooper());

    public Interstitial(Context context) {
    }

    public void setLocationUpdateEnabled(boolean enabled) {
        locationUpdateEnabled = enabled;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void asyncLoadNewBanner() {
        final boolean ready = adSettings.getPublisherId() != 0 && adSettings.getAdspaceId() != 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ready) {
                    listener.onReadyToShow();
                } else {
                    listener.onFailedToLoadAd();
                }
            }
        });
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWillShow();
                    listener.onWillClose();
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
