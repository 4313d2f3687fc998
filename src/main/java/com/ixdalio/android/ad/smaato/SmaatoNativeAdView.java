/*
 * Wraps a Smaato native ad in a view. The constructor configures the ad with the publisher id, the
 * adspace id and an optional location, and registers a listener. The first size change with a
 * nonzero width and height inflates a layout, binds its child views to the ad and starts an
 * asynchronous load. The listener reports the result to the inherited listener, reveals the layout
 * on success and calls destroy() on error. After destroy() the layout, activity and ad are
 * dropped, so a later showAd() returns without loading.
 */
package com.ixdalio.android.ad.smaato;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.nativead.NativeAd;

public class SmaatoNativeAdView extends NativeAdView {

	private Activity activity = null;
	private NativeAd nativeAd = null;
	private RelativeLayout adView = null;

	public SmaatoNativeAdView(final Activity activity, final long adspaceId, Location location) {
		super(activity);

		// Construction stops with IllegalStateException before any ad object is built when the
		// shared publisher id is unset.
		if (Smaato.PUBLISHER_ID == null || Smaato.PUBLISHER_ID.equals("")) {
			throw new IllegalStateException("Smaato.PUBLISHER_ID must be set");
		}

		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "SmaatoNativeAdView.new");
		}

		this.activity = activity;
		this.nativeAd = new NativeAd(activity);

		nativeAd.getAdSettings().setPublisherId(Smaato.PUBLISHER_ID);
		nativeAd.getAdSettings().setAdspaceId(adspaceId);

		// The location is optional; when it is null no coordinates are set on the ad.
		if (location != null) {
			nativeAd.getUserSettings().setLatitude(location.getLatitude());
			nativeAd.getUserSettings().setLongitude(location.getLongitude());
		}

		nativeAd.setAdListener(new AdListenerInterface() {

			@Override
			public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "SmaatoNativeAdView.onReceiveAd: adDownloaderInterface=" + adDownloaderInterface + " receivedBannerInterface=" + receivedBannerInterface);
				}

				// On error the listener gets code 0, with the Smaato code and message joined into
				// the text. The following destroy() clears activity, so no later size change can
				// start another load.
				if (receivedBannerInterface.getStatus() == BannerStatus.ERROR) {
					Log.e("IDMOBILE", "SmaatoNativeAdView.onReceiveAd: ERROR, code=" + receivedBannerInterface.getErrorCode() + " message=" + receivedBannerInterface.getErrorMessage());
					Analytics.getInstance(getContext()).onEvent("smaato-native-failed");
					if (listener != null) {
						listener.onAdFailedToLoad(0, receivedBannerInterface.getErrorCode() + " " + receivedBannerInterface.getErrorMessage());
					}
					destroy();
				} else {
					Log.d("IDMOBILE", "SmaatoNativeAdView.onReceiveAd: success, adDownloaderInterface=" + adDownloaderInterface + " receivedBannerInterface=" + receivedBannerInterface);
					Analytics.getInstance(getContext()).onEvent("smaato-native-loaded");
					if (listener != null) {
						listener.onAdLoaded(SmaatoNativeAdView.this);
					}
					// Reveals the layout that showAd added as INVISIBLE, unless destroy() has dropped it.
					if (adView != null) {
						adView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "SmaatoNativeAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
		}
		super.onSizeChanged(w, h, oldw, oldh);

		// A zero width or height skips loading, and a non-null adView marks that a load has
		// already started. For example, a change from 0x0 to 320x250 loads once, and a later
		// change to 320x300 loads nothing.
		if (h > 0 && w > 0 && adView == null) {
			showAd();
		}
	}

	private void showAd() {
		if (activity == null) {
			if (AdFactory.LOG) {
				Log.i("IDMOBILE", "SmaatoNativeAdView.showAd: doing nothing cause destroyed");
			}
			return;
		}

		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "SmaatoNativeAdView.showAd");
		}

		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this with false takes layout params from this view without attaching; addView
		// below attaches the layout, which stays INVISIBLE until onReceiveAd reports success.
		adView = (RelativeLayout)inflater.inflate(R.layout.view_smaato_native_ad, this, false);
		adView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		adView.setVisibility(View.INVISIBLE);
		addView(adView);

		Button button = adView.findViewById(R.id.native_ad_call_to_action);
		ImageView iconImageView = adView.findViewById(R.id.native_ad_icon);
		ImageView mainImageView = adView.findViewById(R.id.native_ad_media);
		TextView bodyTextView = adView.findViewById(R.id.native_ad_body);
		TextView titleTextView = adView.findViewById(R.id.native_ad_title);

		// Each child view is looked up by id in the inflated layout and handed to the ad before
		// asyncLoadNewBanner() starts the load.
		nativeAd.setClickToActionButton(button)
		.setIconImageView(iconImageView)
		.setMainImageView(mainImageView)
		.setTextView(bodyTextView)
		.setTitleView(titleTextView)
		.setMainLayout(adView);

		Analytics.getInstance(getContext()).onEvent("smaato-native-loading");
		nativeAd.asyncLoadNewBanner();
	}

	@Override
	public void destroy() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "SmaatoNativeAdView.destroy");
		}

		if (adView != null) {
			// Clearing adView lets onSizeChanged call showAd() again, which then returns early
			// because activity is null.
			removeAllViews();
			adView = null;
		}

		activity = null;
		nativeAd = null;
	}

	@Override
	public void resume() {
		// resume() and pause() only log; the ad is neither paused nor resumed here.
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "SmaatoNativeAdView.resume");
		}
	}

	@Override
	public void pause() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "SmaatoNativeAdView.pause");
		}
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.SMAATO;
	}

}
