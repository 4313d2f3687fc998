/*
 * Wraps the Smaato SDK BannerView and picks its ad space and size from the space layout gives this
 * view. load() only raises the doLoad flag. The request itself is made by doLoadIfNeeded once
 * onMeasure has measured a non-zero size, so load and measuring may come in either order. The
 * configuration that fits the measured size in dp must have one of the sizes
 * Smaato.parseAdDimension accepts, and its adId must be a number, used as the ad space id. SDK
 * results go to the listener, and results and clicks go to analytics events.
 */
package com.ixdalio.android.ad.smaato;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.ArrayList;
import java.util.List;

public class SmaatoBannerAdView extends BannerAdView {

    /**
     * Passed to the SDK as the banner's auto-reload frequency.
     */
    private static final int RELOAD_INTERVAL = 60;

    private List<AdViewConfiguration> configurations = new ArrayList<AdViewConfiguration>();
    private AdViewConfiguration configuration;

    private BannerView bannerView = null;
    /**
     * True after the first measure with a non-zero size; together with doLoad and loadingStarted
     * it gates doLoadIfNeeded.
     */
    private boolean measured = false;
    private boolean doLoad = false;
    /**
     * Set once a request has been sent and never cleared, so later measures and load() calls send
     * no further request.
     */
    private boolean loadingStarted = false;

    public SmaatoBannerAdView(Context context, List<AdViewConfiguration> configurations, Location location) {
        super(context);

        // Smaato.setPublisherId must have run before any banner is constructed.
        if (Smaato.PUBLISHER_ID == null || Smaato.PUBLISHER_ID.equals("")) {
            throw new IllegalStateException("Smaato.PUBLISHER_ID must be set");
        }

        if (AdFactory.LOG)
            Log.i("IDMOBILE", "SmaatoBannerAdView.new: " + configurations.size() + " configurations");

        this.configurations = configurations;

        bannerView = new BannerView(context);

        bannerView.getAdSettings().setPublisherId(Smaato.PUBLISHER_ID);

        // SDK location updates are turned on only when no location is given; a given location is
        // passed as fixed coordinates instead.
        bannerView.setLocationUpdateEnabled(location == null);
        if (location != null) {
            bannerView.getUserSettings().setLatitude(location.getLatitude());
            bannerView.getUserSettings().setLongitude(location.getLongitude());
        }

        bannerView.getUserSettings().setKeywordList("Android,weather");

        // Both outcomes are logged whether or not AdFactory.LOG is on, counted in analytics and
        // forwarded to the listener if one is set; an error passes the SDK's code and message
        // joined by a space.
        bannerView.addAdListener(new AdListenerInterface() {

            @Override
            public void onReceiveAd(AdDownloaderInterface adi, ReceivedBannerInterface rbi) {
                if (rbi.getStatus() == BannerStatus.ERROR) {
                    Log.e("IDMOBILE",
                            "SmaatoBannerAdView.onReceiveAd: ERROR, code=" + rbi.getErrorCode() + " message="
                                    + rbi.getErrorMessage());
                    Analytics.getInstance(getContext()).onEvent("smaato-banner-failed");
                    if (listener != null) {
                        listener.onAdFailedToLoad(0, rbi.getErrorCode() + " " + rbi.getErrorMessage());
                    }
                } else {
                    Log.d("IDMOBILE", "SmaatoBannerAdView.onReceiveAd: success, adDownloaderInterface=" + adi
                            + " banner=" + rbi);
                    Analytics.getInstance(getContext()).onEvent("smaato-banner-loaded");
                    if (listener != null) {
                        listener.onAdLoaded(SmaatoBannerAdView.this);
                    }
                }
            }

        });

        // Only the opening of the landing page, that is a click, is recorded.
        bannerView.setBannerStateListener(new BannerStateListener() {

            @Override
            public void onWillOpenLandingPage(BaseView view) {
                Analytics.getInstance(getContext()).onEvent("smaato-banner-clicked");
            }

            @Override
            public void onWillCloseLandingPage(BaseView view) {
                // nothing
            }

        });

        bannerView.setAutoReloadFrequency(RELOAD_INTERVAL);

        bannerView.setBackgroundColor(Color.TRANSPARENT);

        // The banner is added at once but gets its final layout size only in doLoadIfNeeded.
        addView(bannerView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        if (AdFactory.LOG)
            Log.v("IDMOBILE", "SmaatoBannerAdView.onMeasure: widthSize=" + widthSize + " heightSize=" + heightSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (widthSize > 0 && heightSize > 0) {
            // Measured pixels are turned into dp: 1080x150 px at density 3.0 gives 360x50 dp.
            float density = getResources().getDisplayMetrics().density;
            int width = (int) Math.round((double) widthSize / density);
            int height = (int) Math.round((double) heightSize / density);
            if (AdFactory.LOG)
                Log.v("IDMOBILE", "SmaatoBannerAdView.onMeasure: width=" + width + " height=" + height);
            // Re-picked on every non-zero measure, so getAdId can change even after loading has
            // started.
            configuration = AdViewConfiguration.getBiggestConfiguration(configurations, width, height);
            measured = true;
            if (AdFactory.LOG)
                Log.v("IDMOBILE", "SmaatoBannerAdView.onMeasure: configuration=" + configuration);
            // Sends the request here if load() was called before the view was measured.
            doLoadIfNeeded();
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "SmaatoBannerAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh="
                    + oldh);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void doLoadIfNeeded() {
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "SmaatoBannerAdView.doLoadIfNeeded: doLoad=" + doLoad + " loadingStarted="
                    + loadingStarted + " measured=" + measured);
        // All three conditions are needed: a pending load() call, no request sent yet, and a
        // measured size to choose the configuration from.
        if (doLoad && !loadingStarted && measured) {
            // Cleared before any outcome, so each load() call reports a failure at most once.
            doLoad = false;
            if (AdFactory.LOG)
                Log.d("IDMOBILE", "SmaatoBannerAdView.doLoadIfNeeded: configuration=" + configuration);
            if (configuration == null) {
                if (listener != null) {
                    listener.onAdFailedToLoad(0, "no configuration maches");
                }
            } else {

                // The minimum size in dp becomes the lookup key; for example 320 and 50 give
                // "320x50".
                String size = configuration.minWidth + "x" + configuration.minHeight;
                AdDimension adDimension = Smaato.parseAdDimension(size);
                // Throws NumberFormatException if adId is not a decimal long, and this happens
                // before the dimension is checked.
                long adspaceId = Long.parseLong(configuration.adId);

                if (AdFactory.LOG)
                    Log.d("IDMOBILE", "SmaatoBannerAdView.doLoadIfNeeded: size=" + size + " adspaceId=" + adspaceId
                            + " adDimension=" + adDimension);

                if (adDimension == null) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(0, "no AdDimension matches " + size);
                    }
                } else {
                    bannerView.getAdSettings().setAdspaceId(adspaceId);
                    bannerView.getAdSettings().setAdDimension(adDimension);

                    float density = getResources().getDisplayMetrics().density;
                    // The banner's layout size is the configuration's dp size converted back to
                    // pixels: 320x50 at density 3.0 gives 960x150.
                    int bannerWidth = Math.round(configuration.minWidth * density);
                    int bannerHeight = Math.round(configuration.minHeight * density);
                    if (AdFactory.LOG)
                        Log.i("IDMOBILE", "SmaatoBannerAdView.doLoadIfNeeded: setting banner dimensions to "
                                + bannerWidth + "x" + bannerHeight);
                    bannerView
                            .setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth, bannerHeight));

                    if (AdFactory.LOG)
                        Log.i("IDMOBILE", "SmaatoBannerAdView.doLoadIfNeeded: loading");

                    Analytics.getInstance(getContext()).onEvent("smaato-banner-loading-" + size);
                    bannerView.asyncLoadNewBanner();

                    // Set only on this path, so after a missing configuration or dimension a new
                    // load() call can still try again.
                    loadingStarted = true;
                }
            }
        }

    }

    @Override
    public void destroy() {
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "SmaatoBannerAdView.destroy: bannerView=" + bannerView + " configurations="
                    + configurations);
        // Clearing doLoad keeps a later measure from sending a request on the destroyed view.
        doLoad = false;
        if (bannerView != null) {
            bannerView.destroy();
            removeAllViews();
            bannerView = null;
        }
        configurations = null;
        configuration = null;
    }

    @Override
    public void resume() {
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "SmaatoBannerAdView.resume");
    }

    @Override
    public void pause() {
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "SmaatoBannerAdView.pause");
    }

    @Override
    public String getAdId() {
        // Null until a measure has found a configuration, and again after destroy().
        if (configuration == null) {
            return null;
        }
        return configuration.adId;
    }

    @Override
    public void load() {
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "SmaatoBannerAdView.load");
        // If the view is not measured yet, the request waits for onMeasure.
        doLoad = true;
        doLoadIfNeeded();
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.SMAATO;
    }

}
