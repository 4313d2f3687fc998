/*
 * Adapts the AdinCube interstitial to the InterstitialAd contract. The constructor sets up the SDK
 * with the app key. load initialises the interstitial module for the activity and registers a
 * listener: a cached ad becomes onAdLoaded (the first time only), a hidden ad becomes onAdSkipped,
 * and an error becomes onAdFailedToLoad. Each event is also recorded in analytics. show displays
 * the ad only when the SDK reports it ready; otherwise it records a not-ready event and calls no
 * listener. destroy clears the activity and key, so load and show must come before it.
 */
package com.ixdalio.android.ad.adincube;

import android.app.Activity;
import android.util.Log;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.AdinCubeInterstitialEventListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

public class AdincubeInterstitialAd extends InterstitialAd {

	private static final String TAG = "IDMOBILE";
	private static final boolean LOG = AdFactory.LOG;

	private Activity activity = null;
	private String adincubeAppKey = null;

	/**
	 * Once true it is never reset, so onAdLoaded fires at most once per instance even if the SDK
	 * reports several cached ads.
	 */
	private boolean loaded = false;

	public AdincubeInterstitialAd(Activity activity, String adincubeAppKey) {
		super(activity);
		this.activity = activity;
		this.adincubeAppKey = adincubeAppKey;
		Adincube.initAdincube(adincubeAppKey);
	}

	@Override
	public void load() {
		if (LOG) {
			Log.i(TAG, "AdincubeInsterstitialAd.load");
		}
		// No explicit fetch is made here; readiness is signalled only through the onAdCached
		// callback registered next.
		AdinCube.Interstitial.init(activity);
		AdinCube.Interstitial.setEventListener(new AdinCubeInterstitialEventListener() {

			public void onAdCached() {
				if (LOG) {
					Log.i(TAG, "AdincubeInsterstitialAd.load.onAdCached");
				}
				Analytics.getInstance(context).onEvent("adincube-interstitial-loaded");
				// Guards against repeated onAdCached calls, such as a fresh ad being cached after
				// one is shown.
				if (!loaded) {
					loaded = true;
					if (listener != null) {
						listener.onAdLoaded(AdincubeInterstitialAd.this);
					}
				}
			}

			public void onAdClicked() {
				if (LOG) {
					Log.i(TAG, "AdincubeInsterstitialAd.load.onAdClicked");
				}
				Analytics.getInstance(context).onEvent("adincube-interstitial-clicked");
			}

			// Closing the interstitial is reported to the listener as a skip.
			public void onAdHidden() {
				if (LOG) {
					Log.i(TAG, "AdincubeInsterstitialAd.load.onAdHidden");
				}
				Analytics.getInstance(context).onEvent("adincube-interstitial-skipped");
				if (listener != null) {
					listener.onAdSkipped(AdincubeInterstitialAd.this);
				}
			}

			public void onAdShown() {
				if (LOG) {
					Log.i(TAG, "AdincubeInsterstitialAd.load.onAdShown");
				}
				Analytics.getInstance(context).onEvent("adincube-interstitial-shown");
			}

			public void onError(String error) {
				if (LOG) {
					Log.i(TAG, "AdincubeInsterstitialAd.load.onError: " + error);
				}
				Analytics.getInstance(context).onEvent("adincube-interstitial-failed");
				if (listener != null) {
					listener.onAdFailedToLoad(0, error);
				}
			}

		});
		Analytics.getInstance(context).onEvent("adincube-interstitial-loading");
	}

	@Override
	public void show() {
		if (LOG) {
			Log.i(TAG, "AdincubeInsterstitialAd.show");
		}
		// When the ad is not ready, only the analytics event below records the failure; the
		// listener hears nothing.
		if (AdinCube.Interstitial.isReady(activity)) {
			if (LOG) {
				Log.i(TAG, "AdincubeInsterstitialAd.show: showing");
			}
			Analytics.getInstance(context).onEvent("adincube-interstitial-showing");
			AdinCube.Interstitial.show(activity);
		} else {
			if (LOG) {
				Log.i(TAG, "AdincubeInsterstitialAd.show: not ready");
			}
			Analytics.getInstance(context).onEvent("adincube-interstitial-failed-notready");
		}
	}

	public void destroy() {
		if (LOG) {
			Log.i(TAG, "AdincubeInsterstitialAd.destroy");
		}
		activity = null;
		adincubeAppKey = null;
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADINCUBE;
	}

}
