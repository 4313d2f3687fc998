/*
 * Wraps a Leadbolt HTML banner whose section and size are chosen from the space this view
 * receives. Each measure pass converts the measured pixels to dp and asks AdViewConfiguration for
 * a configuration to use. Two seconds after construction, a posted runnable takes whatever config
 * exists, or falls back to the auto-stretching section with zero size, or reports failure. It then
 * builds a LeadboltHtmlFixedBannerAdView child and starts it, and doLoadIfNeeded lets either that
 * runnable or load() start the child only once.
 */
package com.ixdalio.android.ad.leadbolt;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;

import java.util.ArrayList;
import java.util.List;

public class LeadboltHtmlBannerAdView extends BannerAdView {

    /**
     * Time given to layout, so onMeasure can set config before the child is built.
     */
    private static final int DELAY_MILLIS = 2000;

    private BannerAdView adView;

    /**
     * Display density in pixels per dp, read in the constructor and used to turn measured pixels
     * into dp.
     */
    private float density = 1;

    /**
     * Candidate sizes; the setters below can replace or extend them until onMeasure reads them.
     */
    List<AdViewConfiguration> configurations = null;
    private String autoStretchingSectionId = null;

    private AdViewConfiguration config = null;

    /**
     * doLoad starts true, so the delayed runnable starts the child even if load() is never called;
     * together the two flags keep adView.load() to a single call.
     */
    private boolean doLoad = true;
    private boolean loadingStarted = false;

    public LeadboltHtmlBannerAdView(Context context, String autoStretchingSectionId, String name, List<AdViewConfiguration> configurations, AdListener listener) {
        super(context);

        this.autoStretchingSectionId = autoStretchingSectionId;
        this.configurations = configurations;
        this.listener = listener;
        final String actualName;
        if (name == null || "".equals(name)) actualName = "banner";
        else actualName = name;

        density = getResources().getDisplayMetrics().density;

        // A Handler made with no Looper argument binds to the constructing thread's Looper, so the
        // runnable runs on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AdFactory.LOG) Log.v("IDMOBILE", "LeadboltHtmlBannerAdView.run: config=" + config);

                // Zero width and height make the child fill its parent along both dimensions.
                if (config == null && autoStretchingSectionId != null && !autoStretchingSectionId.equals("")) {
                    if (AdFactory.LOG) Log.v("IDMOBILE", "LeadboltHtmlBannerAdView.run: setting autostreching");
                    config = new AdViewConfiguration(autoStretchingSectionId, 0, 0);
                }

                if (config == null) {
                    // Fails with code 0 when neither a measured fit nor an auto-stretching id is
                    // available.
                    if (LeadboltHtmlBannerAdView.this.listener != null) LeadboltHtmlBannerAdView.this.listener.onAdFailedToLoad(0, "AdViewConfiguration not resolved");
                }
                else {
                    if (AdFactory.LOG) Log.v("IDMOBILE", "LeadboltHtmlBannerAdView.run: adding adView, config=" + config);
                    // The child gets the same listener, so its load result goes straight to the
                    // caller.
                    adView = new LeadboltHtmlFixedBannerAdView(getContext(), config.adId, config.minWidth, config.minHeight, actualName, LeadboltHtmlBannerAdView.this.listener);
                    LeadboltHtmlBannerAdView.this.addView(adView);
                    doLoadIfNeeded();
                }
            }
        }, DELAY_MILLIS);
    }

    private void doLoadIfNeeded() {

        if (AdFactory.LOG) Log.i("IDMOBILE", "LeadboltHtmlBannerAdView.doLoadIfNeeded: doLoad=" + doLoad + " loadingStarted=" + loadingStarted + " adView=" + adView + " config=" + config);

        // load() called before the child exists returns without clearing doLoad, leaving the start
        // to the runnable.
        if (doLoad && !loadingStarted && adView != null) {
            doLoad = false;
            adView.load();
            loadingStarted = true;
        }
    }

    public void addAdViewConfiguration(AdViewConfiguration config) {
        if (configurations == null) configurations = new ArrayList<AdViewConfiguration>();
        configurations.add(config);
    }

    public void setAdViewConfigurations(List<AdViewConfiguration> configs) {
        configurations = configs;
    }

    public void addAdViewConfigurations(List<AdViewConfiguration> configs) {
        if (configurations == null) configurations = new ArrayList<AdViewConfiguration>();
        configurations.addAll(configs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width;
        int height;
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        if (AdFactory.LOG) Log.v("IDMOBILE", "LeadboltHtmlBannerAdView.onMeasure: widthSize=" + widthSize + " heightSize=" + heightSize);

        // The size is taken from the specs, not from the measured result; super still sets this
        // view's own dimensions.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Skips zero sizes, such as those from unspecified specs.
        if (widthSize > 0 && heightSize > 0) {
            // Example: 720 by 100 px at density 2.0 gives 360 by 50 dp.
            width = (int) Math.round((double) widthSize / density);
            height = (int) Math.round((double) heightSize / density);

            if (AdFactory.LOG) Log.v("IDMOBILE", "LeadboltHtmlBannerAdView.onMeasure: width=" + width + " height=" + height);

            // Runs on every pass, so config can change after the child is built; the child keeps
            // the id it was given, while getAdId reports the latest config.
            config = AdViewConfiguration.getBiggestConfiguration(configurations, width, height);

            if (AdFactory.LOG) Log.v("IDMOBILE", "LeadboltHtmlBannerAdView.onMeasure: config=" + config);

        }

    }

    @Override
    public void destroy() {
        // NOOP
    }

    @Override
    public void pause() {
        // NOOP
    }

    @Override
    public void resume() {
        // NOOP
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.LEADBOLT;
    }

    @Override
    public String getAdId() {
        if (config == null) return null;
        return config.adId;
    }

    @Override
    public void load() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "LeadboltHtmlBannerAdView.load: loadingStarted=" + loadingStarted);
        doLoadIfNeeded();
    }
}
