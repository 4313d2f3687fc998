// Stand-in for the AdinCube ad SDK, which is not rebuilt here: only the members the app calls.
// An interstitial caches when an app key is set, is shown (and closed) at once, and calls its
// listener back on the main looper.
package com.adincube.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdinCube {

    private static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static class Interstitial {

        private static AdinCubeInterstitialEventListener listener;
        private static boolean ready = false;

        public static void init(Activity activity) {
            ready = false;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ready = appKey != null && !appKey.isEmpty();
                    if (listener == null) {
                        return;
                    }
                    if (ready) {
                        listener.onAdCached();
                    } else {
                        listener.onError("no app key");
                    }
                }
            });
        }

        public static void setEventListener(AdinCubeInterstitialEventListener eventListener) {
            listener = eventListener;
        }

        public static boolean isReady(Activity activity) {
            return ready;
        }

        public static void show(Activity activity) {
            ready = false;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShown();
                        listener.onAdHidden();
                    }
                }
            });
        }
    }
}
