/*
 * Shows a Google native ad inside this banner container. The ad can be either a content ad or an
 * app-install ad. load() registers a listener for each format with one AdLoader and sends a single
 * request. Whichever format the SDK returns is inflated from its own layout, filled from the ad's
 * assets, added as a child and reported through the inherited listener, while a load failure
 * arrives through an AdListener. Analytics events mark loading, loaded and failed; destroy() drops
 * the callbacks and destroys whichever native view was built.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

public class DfpNativeBannerAdView extends BannerAdView {

    /**
     * Ad unit passed to the AdLoader; only the two-argument constructor and setAdUnitId assign it,
     * so views built by the other constructors load with it null.
     */
    private String adUnitId;

    /**
     * Each stays null until its own format is delivered, which is why destroy() checks both before
     * destroying them.
     */
    private NativeContentAdView contentAdView;
    private NativeAppInstallAdView appInstallAdView;

    /**
     * Kept in fields only so destroy() can drop them; load() creates a fresh pair on every call.
     */
    private NativeAppInstallAd.OnAppInstallAdLoadedListener onAppInstallAdLoadedListener;
    private NativeContentAd.OnContentAdLoadedListener onContentAdLoadedListener;

    public DfpNativeBannerAdView(Context context) {
        super(context);
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".new: context only");
    }

    /**
     * The only public constructor that sets the ad unit id needed by load().
     */
    public DfpNativeBannerAdView(Context context, String adUnitId) {
        super(context);
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".new: context and adUnitId, adUnitId=" + adUnitId);
        this.adUnitId = adUnitId;
    }

    public DfpNativeBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".new: context and attributes");
    }

    public DfpNativeBannerAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".new: context, attributes and style");
    }

    private void setAdUnitId(String id) {
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".setAdUnitId: id=" + id);
        adUnitId = id;
    }

    @Override
    public void load() {
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".init");

        // Centers whichever native view the callbacks add later.
        setGravity(Gravity.CENTER);

        onAppInstallAdLoadedListener = new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

                if (AdFactory.LOG) Log.i("IDMOBILE", DfpNativeBannerAdView.this + ".onAppInstallAdLoaded");

                // Inflate the App Install Ad View
                appInstallAdView = (NativeAppInstallAdView) LayoutInflater.from(DfpNativeBannerAdView.this.getContext()).inflate(R.layout.view_dfp_appinstall_native_banner, null);

                // Create the App Install content from the Ad
                populateAppInstallAdView(appInstallAd, appInstallAdView);
                // Added after populate, so the child is attached with its assets and layout params
                // already set.
                addView(appInstallAdView);

                if (listener != null) {
                    listener.onAdLoaded(DfpNativeBannerAdView.this);
                    Analytics.getInstance(getContext()).onEvent("dfp-banner-loaded");
                }
            }
        };

        onContentAdLoadedListener = new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                if (AdFactory.LOG) Log.i("IDMOBILE", DfpNativeBannerAdView.this + ".onContentAdLoaded");

                // Inflate the Content Ad View
                contentAdView = (NativeContentAdView) LayoutInflater.from(DfpNativeBannerAdView.this.getContext()).inflate(R.layout.view_dfp_content_native_banner, null);

                // Create the Content content from the Ad
                populateContentAdView(contentAd, contentAdView);
                addView(contentAdView);

                if (listener != null) {
                    listener.onAdLoaded(DfpNativeBannerAdView.this);
                }
                Analytics.getInstance(getContext()).onEvent("dfp-banner-loaded");
            }
        };

        // One loader serves both formats; the SDK hands the ad to the listener matching the format
        // it returns, or calls onAdFailedToLoad.
        AdLoader adLoader = new AdLoader.Builder(getContext(), adUnitId)
                .forContentAd(onContentAdLoadedListener)
                .forAppInstallAd(onAppInstallAdLoadedListener)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // The SDK error code is passed through with no message text.
                        if (listener != null)
                            listener.onAdFailedToLoad(errorCode, null);
                        Analytics.getInstance(getContext()).onEvent("dfp-banner-failed");
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        // The callbacks above run later, when the SDK answers, so the loading event below is
        // recorded before any loaded or failed event.
        adLoader.loadAd(Google.getPublisherAdRequest(null));

        Analytics.getInstance(getContext()).onEvent("dfp-banner-loading");
    }

    /**
     * Binds a content ad's headline, first image, body and call to action into the inflated
     * layout, then attaches the ad to the view.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {

        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".populateAppInstallAdView");

        ImageView imageView = adView.findViewById(R.id.native_ad_icon);
        TextView headlineView = adView.findViewById(R.id.native_ad_title);
        TextView bodyView = adView.findViewById(R.id.native_ad_body);

        // The cast expects LinearLayout params; when none exist a full-width, wrap-height set is
        // created and attached.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adView.getLayoutParams();
        // a view inflated without a parent has no layout params yet
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(lp);
        }
        // Reassigned so the same full-width, wrap-height sizing also holds when params already
        // existed.
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        adView.setHeadlineView(headlineView);
        adView.setImageView(imageView);

        // content adapter doesn't always has NativeAd.Image
        if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() >= 1) {
            // Only the first image is shown; with no images the image view keeps whatever the
            // layout inflated.
            NativeAd.Image image = nativeContentAd.getImages().get(0);
            imageView.setImageDrawable(image.getDrawable());
        }

        headlineView.setText(nativeContentAd.getHeadline());
        // A null body leaves the layout's own text in place.
        if (nativeContentAd.getBody() != null)
            bodyView.setText(nativeContentAd.getBody());

        // The call-to-action view is looked up and registered in one step, then read back through
        // the getter to set its text.
        adView.setCallToActionView(adView.findViewById(R.id.native_ad_call_to_action));
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // Attached last, after every asset view has been registered on adView.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Registers the title, body, call-to-action and icon views with the app-install view, then
     * fills them from the ad; the casts require those ids to be TextViews and an ImageView in the
     * layout.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".populateAppInstallAdView");

        // Locate the view that will hold the headline, set its text, and use the
        // AppInstallAdView's headline view to record its association with the
        // headline asset.
        adView.setHeadlineView(adView.findViewById(R.id.native_ad_title));
        adView.setBodyView(adView.findViewById(R.id.native_ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.native_ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.native_ad_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * With listener cleared, a callback that still arrives after this builds and adds its view but
     * skips the listener call.
     */
    @Override
    public void destroy() {
        listener = null;
        onAppInstallAdLoadedListener = null;
        onContentAdLoadedListener = null;
        if (contentAdView != null) contentAdView.destroy();
        if (appInstallAdView != null) appInstallAdView.destroy();
    }

    @Override
    public void resume() {
        // NOOP
    }

    @Override
    public void pause() {
        // NOOP
    }

    /**
     * Null when no ad unit was ever set.
     */
    @Override
    public String getAdId() {
        return adUnitId;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.DFP;
    }

    /**
     * Class name plus hash in hex; this string prefixes the class's log lines.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}
