/*
 * Hosts a Leadbolt HTML banner inside a native ad view whose ad size depends on the space layout
 * gives it. The constructor starts a background thread that polls until onMeasure has picked a
 * configuration from the measured size in dp, or until destroy() cancels. The volatile fields
 * config, measured and cancel are the state shared between the UI thread and that poller. The
 * poller then posts back through a Handler made on the constructing thread. There it either
 * reports a failure to the listener or creates, adds and loads a LeadboltHtmlFixedBannerAdView
 * with the chosen id and size. pause, resume and destroy are passed on to that inner view once it
 * exists.
 */
package com.ixdalio.android.ad.leadbolt;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.ad.common.NativeAdView;

import java.util.ArrayList;
import java.util.List;

public class LeadboltHtmlNativeAdView extends NativeAdView {

    /**
     * Inner banner, created on the handler's thread once a configuration is known; it stays null
     * until then, so the lifecycle methods check it.
     */
    private BannerAdView adView = null;

    /**
     * Pixels per dp, read once in the constructor and used by onMeasure to convert measured pixels
     * to dp.
     */
    private float density = 1.0f;

    /**
     * Set by destroy() to stop the polling thread; volatile because the poller reads it from
     * another thread.
     */
    private volatile boolean cancel = false;

    private volatile boolean measured = false;

    /**
     * Candidate sizes searched on each non-zero measure; may be null, in which case
     * addAdViewConfiguration creates the list.
     */
    List<AdViewConfiguration> configurations = null;

    private String autoStretchingSectionId = null;

    /**
     * Written by onMeasure on the UI thread and read by the poller; a later measure can replace it
     * until the poller has read it.
     */
    private volatile AdViewConfiguration config = null;

    public LeadboltHtmlNativeAdView(final Context context, String autoStretchingSectionId, String adType,
            List<AdViewConfiguration> configurations, AdListener listener) {
        super(context);

        // publisher specified default section to stretch if no configuration
        // match
        this.autoStretchingSectionId = autoStretchingSectionId;

        this.configurations = configurations;
        this.listener = listener;

        // A null or empty type falls back to "banner", which is passed on to the inner view.
        if (adType == null || "".equals(adType)) {
            adType = "banner";
        }

        // get display scale-up factor
        density = getResources().getDisplayMetrics().density;

        // automatically center content
        setGravity(Gravity.CENTER_HORIZONTAL | (Gravity.CENTER_VERTICAL));

        // wait until a configuration is resolved, then create the ad view
        final String finalName = adType;
        // Bound to the constructing thread's Looper, so the posted block runs on that thread
        // rather than on the polling thread, which matters because that block adds a child view.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls once per second until onMeasure has measured a size or destroy() sets
                // cancel; an interruption is only logged and polling goes on.
                while (config == null && !cancel && !measured) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        if (AdFactory.LOG)
                            Log.e("IDMOBILE", "LeadboltHtmlNativeAdView.new.run: InterruptedException while sleeping");
                    }
                }
                // The loop ends with config still null after cancel or when no configuration fits
                // the measured size; a non-empty auto-stretching section id then becomes a 0x0
                // configuration.
                if (config == null && LeadboltHtmlNativeAdView.this.autoStretchingSectionId != null
                        && !LeadboltHtmlNativeAdView.this.autoStretchingSectionId.equals("")) {
                    if (AdFactory.LOG)
                        Log.v("IDMOBILE", "run: setting autostreching");
                    config = new AdViewConfiguration(LeadboltHtmlNativeAdView.this.autoStretchingSectionId, 0, 0);
                }

                // The result is handed back to the handler's thread because this step creates and
                // adds views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (AdFactory.LOG)
                            Log.i("IDMOBILE", "LeadboltHtmlNativeAdView.run: config=" + config + " listener="
                                    + LeadboltHtmlNativeAdView.this.listener);
                        // no suitable configuration found
                        if (config == null) {
                            if (LeadboltHtmlNativeAdView.this.listener != null) {
                                LeadboltHtmlNativeAdView.this.listener.onAdFailedToLoad(0,
                                        "AdViewConfiguration not resolved");
                            }
                        } else {

                            if (AdFactory.LOG)
                                Log.v("IDMOBILE", "LeadboltHtmlNativeAdView.run: adding adView, config=" + config);
                            // The chosen adId and minimum width and height in dp, the ad type and
                            // this view's listener go to the fixed-size banner; with the
                            // auto-stretching fallback both sizes are 0.
                            adView = new LeadboltHtmlFixedBannerAdView(getContext(), config.adId, config.minWidth,
                                    config.minHeight, finalName, listener);
                            addView(adView);

                            // load ad
                            adView.load();
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Appends a candidate size; it only takes effect if added before onMeasure next picks a
     * configuration and before the poller has read that configuration.
     */
    public void addAdViewConfiguration(AdViewConfiguration config) {
        if (configurations == null) {
            configurations = new ArrayList<AdViewConfiguration>();
        }
        configurations.add(config);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        if (AdFactory.LOG)
            Log.i("IDMOBILE", "LeadboltHtmlNativeAdView.onMeasure: widthSize=" + widthSize + " heightSize=" + heightSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measure passes with a zero width or height are ignored, so the poller keeps waiting for
        // a real size.
        if (widthSize > 0 && heightSize > 0) {
            // Converts pixels to dp, rounding to the nearest value: 720x100 px at density 2.0
            // gives 360x50 dp.
            int width = (int) Math.round((double) widthSize / density);
            int height = (int) Math.round((double) heightSize / density);
            if (AdFactory.LOG)
                Log.v("IDMOBILE", "LeadboltHtmlNativeAdView.onMeasure: width=" + width + " height=" + height);
            // May be null when no configuration fits; polling still ends because measured is set
            // next, and the poller then falls back to the auto-stretching id if one is set.
            config = AdViewConfiguration.getBiggestConfiguration(configurations, width, height);
            measured = true;
            if (AdFactory.LOG)
                Log.v("IDMOBILE", "LeadboltHtmlNativeAdView.onMeasure: config=" + config);
        }

    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.LEADBOLT;
    }

    @Override
    public void destroy() {
        // The inner view exists only if the poller's posted block has already run.
        if (adView != null) {
            adView.destroy();
        }
        autoStretchingSectionId = null;
        configurations = null;
        config = null;
        // Stops a waiting poller within about a second; because the fields above are cleared
        // first, it then finds no configuration.
        cancel = true;
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

}
