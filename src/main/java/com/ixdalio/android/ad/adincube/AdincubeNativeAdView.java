/*
 * Builds an AdinCube native ad view from a layout resource and hosts it inside this NativeAdView.
 * The constructor sets up the SDK and, once per process, the native binder. It then inflates the
 * layout once to see which optional view ids exist, and builds a binding that names only those ids
 * plus the required title and call-to-action. Next it asks the binder for the bound view with a
 * listener, which forwards load results and analytics. The bound view is sized to fill this layout
 * and added as a child. Loading therefore begins during construction. pause and resume do nothing,
 * and destroy only drops the stored references.
 */
package com.ixdalio.android.ad.adincube;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.NativeAdMediaView;
import com.adincube.sdk.nativead.NativeAdViewBinderEventListener;
import com.adincube.sdk.nativead.NativeAdViewBinding;
import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

public class AdincubeNativeAdView extends NativeAdView {

	private View nativeAd = null;
	private String adincubeAppKey = null;
	/**
	 * Static, so the binder is initialised by the first instance in the process and skipped by all
	 * later ones.
	 */
	private static boolean NATIVE_INITIALIZED;

	public AdincubeNativeAdView(Activity activity, String adincubeAppKey) {
		// Uses the library's default native layout.
		this(activity, adincubeAppKey, R.layout.view_adincube_native_ad);
	}

	public AdincubeNativeAdView(Activity activity, String adincubeAppKey, int nativeLayoutId) {
		super(activity);

		if (AdFactory.LOG) {
			Log.i("IDMOBILE", this + ".new: key=" + adincubeAppKey);
		}

		this.adincubeAppKey = adincubeAppKey;
		Adincube.initAdincube(adincubeAppKey);

		if (!NATIVE_INITIALIZED) {
			AdinCube.Native.Binder.init(activity);
			NATIVE_INITIALIZED = true;
		}

		// Inflate the layout once to find out which optional views it provides
		LayoutInflater inflater = activity.getLayoutInflater();
		// The probe view is never added or passed on; only the presence of ids in it is used.
		ViewGroup nativeView = (ViewGroup) inflater.inflate(nativeLayoutId, null, false);

		boolean hasDescription = nativeView.findViewById(R.id.native_ad_body) != null;
		View media = nativeView.findViewById(R.id.native_ad_media);
		boolean hasCover = media != null;
		// A NativeAdMediaView is bound as media and any other view with that id as a cover image;
		// without that id, neither is bound.
		boolean hasMediaView = media instanceof NativeAdMediaView;
		boolean hasIcon = nativeView.findViewById(R.id.native_ad_icon) != null;
		boolean hasAdChoices = nativeView.findViewById(R.id.native_ad_adchoices) != null;

		if (AdFactory.LOG) {
			Log.d("IDMOBILE", this + ".new: hasDescription=" + hasDescription + " hasMedia=" + hasCover + " hasIcon=" + hasIcon + " hasAdchoices=" + hasAdChoices);
		}

		// Title and call-to-action are always bound, so every layout used here must contain those
		// two ids.
		NativeAdViewBinding.Builder builder = new NativeAdViewBinding.Builder(nativeLayoutId)
				.withTitleViewId(R.id.native_ad_title)
				.withCallToActionViewId(R.id.native_ad_call_to_action);
		if (hasAdChoices) {
			builder.withAdChoicesViewId(R.id.native_ad_adchoices);
		}
		if (hasIcon) {
			builder.withIconViewId(R.id.native_ad_icon);
		}
		if (hasDescription) {
			builder.withDescriptionViewId(R.id.native_ad_body);
		}
		if (hasCover) {
			// Example: a plain ImageView with id native_ad_media makes hasCover true and
			// hasMediaView false, so it is bound with withCoverViewId.
			if (hasMediaView) {
				builder.withMediaViewId(R.id.native_ad_media);
			} else {
				builder.withCoverViewId(R.id.native_ad_media);
			}
		}
		
		NativeAdViewBinding nativeAdViewBinding = builder.build();

		nativeAd = AdinCube.Native.Binder.create(activity, nativeAdViewBinding).get(new NativeAdViewBinderEventListener() {

			public void onAdClicked(ViewGroup viewGroup) {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", AdincubeNativeAdView.this + ".onAdClicked");
				}
				Analytics.getInstance(getContext()).onEvent("adincube-native-clicked");
			}

			public void onAdLoaded(ViewGroup viewGroup) {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", AdincubeNativeAdView.this + ".onAdLoaded");
				}
				Analytics.getInstance(getContext()).onEvent("adincube-native-loaded");
				// nativeAd is null if this callback runs before the assignment from get finishes
				// or after destroy has cleared it.
				if (nativeAd != null) {
					RelativeLayout.LayoutParams nativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);
					nativeAd.setLayoutParams(nativeLayoutParams);
				}
				if (listener != null) {
					listener.onAdLoaded(AdincubeNativeAdView.this);
				}
			}

			public void onLoadError(ViewGroup viewGroup, String error) {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", AdincubeNativeAdView.this + ".onLoadError: error=" + error);
				}
				Analytics.getInstance(getContext()).onEvent("adincube-native-failed");
				if (listener != null) {
					// AdinCube reports only a string, so the code is always 0.
					listener.onAdFailedToLoad(0, error);
				}
			}

		});
		// The same fill params are set here as well, because onAdLoaded may arrive later or not at
		// all.
		RelativeLayout.LayoutParams nativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		nativeAd.setLayoutParams(nativeLayoutParams);
		addView(nativeAd);

		Analytics.getInstance(getContext()).onEvent("adincube-native-loading");
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void destroy() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", this + ".destroy");
		}
		// Releases the stored references only; the child view added in the constructor stays in
		// this layout.
		adincubeAppKey = null;
		nativeAd = null;
	}

	public AdNetwork getAdNetwork() {
		return AdNetwork.ADINCUBE;
	}

	@Override
	public String toString() {
		// Gives the short class name with the identity hash, which is the form used in the log
		// lines above.
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	}

}
