/*
 * Wraps an auto-sized AdinCube banner as a BannerAdView. The constructor stores the activity and
 * app key, sets up the SDK, and calls init, which creates the banner at full width, anchored
 * bottom-centre, registers a listener and adds the banner as a child. Nothing is requested until
 * load is called. The listener records analytics and forwards success or failure to the inherited
 * listener. destroy releases the banner and clears the stored references, so load must not run
 * after it.
 */
package com.ixdalio.android.ad.adincube;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.AdinCubeBannerEventListener;
import com.adincube.sdk.BannerView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

public class AdincubeBannerAdView extends BannerAdView {

	private Activity activity = null;
	private String adincubeAppKey = null;

	private BannerView bannerView;

	public AdincubeBannerAdView(Activity activity, String adincubeAppKey) {
		super(activity);

		this.activity = activity;
		this.adincubeAppKey = adincubeAppKey;

		Adincube.initAdincube(adincubeAppKey);

		init();
	}

	/**
	 * Returns the app key as the ad id; it is null after destroy.
	 */
	@Override
	public String getAdId() {
		return adincubeAppKey;
	}

	private void init() {
		// BANNER_AUTO leaves the banner size to the SDK, while the layout params fix the width to
		// the parent and the height to the content.
		bannerView = AdinCube.Banner.createView(activity, AdinCube.Banner.Size.BANNER_AUTO);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		bannerView.setLayoutParams(layoutParams);

		AdinCube.Banner.setEventListener(bannerView, new AdinCubeBannerEventListener() {

			public void onAdClicked(BannerView view) {
				Analytics.getInstance(activity).onEvent("adincube-banner-clicked");
			}

			public void onAdLoaded(BannerView view) {
				Analytics.getInstance(activity).onEvent("adincube-banner-loaded");
				if (listener != null) {
					listener.onAdLoaded(AdincubeBannerAdView.this);
				}
			}

			public void onAdShown(BannerView view) {
				Analytics.getInstance(activity).onEvent("adincube-banner-shown");
			}

			public void onError(BannerView view, String error) {
				Analytics.getInstance(activity).onEvent("adincube-banner-failed");
				if (listener != null) {
					// AdinCube reports only a string, so the code is always 0.
					listener.onAdFailedToLoad(0, error);
				}
			}

			public void onLoadError(BannerView view, String error) {
				Analytics.getInstance(activity).onEvent("adincube-banner-failed");
				if (listener != null) {
					listener.onAdFailedToLoad(0, error);
				}
			}

		});

		addView(bannerView);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		if (bannerView != null) {
			bannerView.destroy();
			bannerView = null;
		}
		activity = null;
		adincubeAppKey = null;
	}

	@Override
	public void load() {
		AdinCube.Banner.load(bannerView);
		// The loading event is recorded after the request is issued, and it uses the activity
		// field, which is null after destroy.
		Analytics.getInstance(activity).onEvent("adincube-banner-loading");
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADINCUBE;
	}

	@Override
	public boolean mustRecreateWhenRemoved() {
		return true;
	}

}
