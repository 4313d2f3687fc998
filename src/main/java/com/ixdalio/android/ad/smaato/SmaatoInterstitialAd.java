/*
 * Wraps a Smaato SDK Interstitial whose ad space is chosen from the screen size in dp at
 * construction. The constructor builds and configures the SDK object only when a configuration
 * fits the screen. Otherwise adspaceId stays null and the failure is reported on load(). load()
 * sends at most one request, and show() displays the ad once load() has been called. SDK callbacks
 * become analytics events tagged with the screen size, and listener calls.
 */
package com.ixdalio.android.ad.smaato;

import android.app.Activity;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

import java.util.List;

public class SmaatoInterstitialAd extends InterstitialAd {

    private Interstitial interstitial = null;

    /**
     * Set by the first load() call and never cleared, so later calls do nothing, even after a
     * failure.
     */
    private boolean loadingStarted = false;

    /**
     * Parsed from the chosen configuration's adId; null means no configuration fit the screen.
     */
    private Long adspaceId = null;
    /**
     * Screen size in dp, used to choose the configuration and to tag every analytics event.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    public SmaatoInterstitialAd(
            final Activity activity,
            List<AdViewConfiguration> configurations,
            Location location,
            String keywords) {
        super(activity);

        if (Smaato.PUBLISHER_ID == null || Smaato.PUBLISHER_ID.equals("")) {
            throw new IllegalStateException("Smaato.PUBLISHER_ID must be set");
        }

        if (AdFactory.LOG)
            Log.i("IDMOBILE", "SmaatoInterstitialAd.new: " + configurations.size() + " configurations");

        // screen size
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixels are divided by density and rounded: 1080x1920 px at density 3.0 gives 360x640 dp.
        screenWidth = Math.round(metrics.widthPixels / metrics.density);
        screenHeight = Math.round(metrics.heightPixels / metrics.density);
        Log.d("IDMOBILE", "SmaatoInterstitialAd.new: metrics.widthPixels=" + metrics.widthPixels
                + " screenWidth=" + screenWidth);
        Log.d("IDMOBILE", "SmaatoInterstitialAd.new: metrics.heightPixels=" + metrics.heightPixels
                + " screenHeight=" + screenHeight);

        // find biggest configuration
        AdViewConfiguration configuration = AdViewConfiguration.getBiggestConfiguration(configurations, screenWidth,
                screenHeight);
        Log.d("IDMOBILE", "SmaatoInterstitialAd.new: configuration=" + configuration);
        if (configuration == null) {
            Log.e("IDMOBILE", "SmaatoInterstitialAd.new: no configuration found for " + screenWidth + "x" + screenHeight);
        } else {
            // get SDK adspace
            adspaceId = Long.parseLong(configuration.adId);
            if (AdFactory.LOG) {
                Log.i("IDMOBILE", "SmaatoInterstitialAd.new: adspaceId=" + adspaceId);
            }

            // prepare interstitial
            interstitial = new Interstitial(activity);
            // SDK location updates stay on only when no location is given; a given location is
            // passed as fixed coordinates instead.
            interstitial.setLocationUpdateEnabled(location == null);
            if (location != null) {
                interstitial.getUserSettings().setLatitude(location.getLatitude());
                interstitial.getUserSettings().setLongitude(location.getLongitude());
            }
            // Keywords are set only when they are non-null and non-empty.
            if (keywords != null && !"".equals(keywords)) {
                interstitial.getUserSettings().setKeywordList(keywords);
            }
            interstitial.setInterstitialAdListener(new InterstitialAdListener() {

                @Override
                public void onReadyToShow() {
                    if (AdFactory.LOG)
                        Log.i("IDMOBILE", "SmaatoInterstitialAd.onReadyToShow: listener=" + listener);
                    Analytics.getInstance(context).onEvent(
                            "smaato-interstitial-loaded-" + screenWidth + "x" + screenHeight);
                    if (listener != null) {
                        listener.onAdLoaded(SmaatoInterstitialAd.this);
                    }
                }

                @Override
                public void onWillShow() {
                    if (AdFactory.LOG)
                        Log.i("IDMOBILE", "SmaatoInterstitialAd.onWillShow");
                    Analytics.getInstance(context).onEvent(
                            "smaato-interstitial-shown-" + screenWidth + "x" + screenHeight);
                }

                @Override
                public void onWillOpenLandingPage() {
                    if (AdFactory.LOG)
                        Log.i("IDMOBILE", "SmaatoInterstitialAd.onWillOpenLandingPage");
                    Analytics.getInstance(context).onEvent(
                            "smaato-interstitial-clicked-" + screenWidth + "x" + screenHeight);
                }

                @Override
                public void onWillClose() {
                    if (AdFactory.LOG)
                        Log.i("IDMOBILE", "SmaatoInterstitialAd.onWillClose");
                    // Closing the interstitial is reported to the listener as the end of the ad.
                    if (listener != null) {
                        listener.onAdEnded(SmaatoInterstitialAd.this);
                    }
                }

                @Override
                public void onFailedToLoadAd() {
                    if (AdFactory.LOG)
                        Log.e("IDMOBILE", "SmaatoInterstitialAd.onFailedToLoadAd");
                    Analytics.getInstance(context).onEvent(
                            "smaato-interstitial-failed-" + screenWidth + "x" + screenHeight);
                    if (listener != null) {
                        // The SDK callback gives no reason, so the message passed on is null.
                        listener.onAdFailedToLoad(0, null);
                    }
                }
            });

            interstitial.getAdSettings().setPublisherId(Smaato.PUBLISHER_ID);
            interstitial.getAdSettings().setAdspaceId(adspaceId);
        }
    }

    @Override
    public void load() {
        if (!loadingStarted) {
            loadingStarted = true;

            // With no configuration, the failure event and callback happen only if a listener is
            // set.
            if (adspaceId == null) {
                if (listener != null) {
                    Analytics.getInstance(context).onEvent(
                            "smaato-interstitial-failed-noconfig-" + screenWidth + "x" + screenHeight);
                    listener.onAdFailedToLoad(0, "no suitable configuration");
                }
            } else {
                Analytics.getInstance(context).onEvent(
                        "smaato-interstitial-loading-" + screenWidth + "x" + screenHeight);
                interstitial.asyncLoadNewBanner();
            }
        }
    }

    @Override
    public void show() {
        // Shows only after load() has been called and only if the SDK object exists; whether the
        // ad has arrived is not checked here.
        if (loadingStarted && interstitial != null) {
            Analytics.getInstance(context).onEvent("smaato-interstitial-showing-" + screenWidth + "x" + screenHeight);
            interstitial.show();
        }
    }

    @Override
    public void destroy() {
        // Leaves loadingStarted set, so load() does nothing on this instance afterwards.
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.SMAATO;
    }

}
