/*
 * Presents a fixed 300x250 AdinCube banner as a NativeAdView. The constructor sets up the SDK,
 * creates the banner centred and filling this layout, attaches a listener that records analytics
 * events and forwards load success or failure to the inherited listener, then adds the banner and
 * starts loading at once. No separate load step exists, so creating the view is what requests the
 * ad. pause and resume do nothing. destroy releases the banner and empties the layout.
 */
package com.ixdalio.android.ad.adincube;

import android.app.Activity;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.AdinCubeBannerEventListener;
import com.adincube.sdk.BannerView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

public class Adincube300x250BannerNativeAdView extends NativeAdView {

	private String adincubeAppKey = null;
	private BannerView bannerView = null;

	public Adincube300x250BannerNativeAdView(final Activity activity, String adincubeAppKey) {
		super(activity);

		this.adincubeAppKey = adincubeAppKey;
		Adincube.initAdincube(adincubeAppKey);

		bannerView = AdinCube.Banner.createView(activity, AdinCube.Banner.Size.BANNER_300x250);
		bannerView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bannerView.setLayoutParams(layoutParams);

		AdinCube.Banner.setEventListener(bannerView, new AdinCubeBannerEventListener() {

			@Override
			public void onAdClicked(BannerView view) {
				Analytics.getInstance(getContext()).onEvent("adincube-native-clicked");
			}

			@Override
			public void onAdLoaded(BannerView view) {
				Analytics.getInstance(getContext()).onEvent("adincube-native-loaded");
				if (listener != null) {
					listener.onAdLoaded(Adincube300x250BannerNativeAdView.this);
				}
			}

			@Override
			public void onAdShown(BannerView view) {
				Analytics.getInstance(getContext()).onEvent("adincube-native-shown");
			}

			@Override
			public void onError(BannerView view, String error) {
				Analytics.getInstance(getContext()).onEvent("adincube-native-failed");
				if (listener != null) {
					// AdinCube supplies only an error string, so 0 is passed as the numeric code;
					// onError and onLoadError are reported identically.
					listener.onAdFailedToLoad(0, error);
				}
			}

			@Override
			public void onLoadError(BannerView view, String error) {
				Analytics.getInstance(getContext()).onEvent("adincube-native-failed");
				if (listener != null) {
					listener.onAdFailedToLoad(0, error);
				}
			}

		});

		addView(bannerView);

		// Loading starts during construction, so the load result reaches whichever listener is
		// assigned when the SDK calls back.
		bannerView.load();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void destroy() {
		// Clears bannerView after destroying it, so a second destroy call finds it null and does
		// nothing.
		if (bannerView != null) {
			bannerView.destroy();
			removeAllViews();
			bannerView = null;
			adincubeAppKey = null;
		}
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADINCUBE;
	}

}
