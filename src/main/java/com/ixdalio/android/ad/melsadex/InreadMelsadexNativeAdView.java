package com.ixdalio.android.ad.melsadex;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.util.LogUtil;

import tv.melsadex.sdk.publisher.MelsadexAd;
import tv.melsadex.sdk.publisher.MelsadexAdListener;
import tv.melsadex.sdk.publisher.MelsadexContainerType;
import tv.melsadex.utils.MelsadexError;

/**
 * Melsadex in-read ad that uses this view as its container. The ad is built and loaded on the first
 * size change, when a parent exists, so the nearest ScrollView ancestor can be found as scroll
 * target.
 */
public class InreadMelsadexNativeAdView extends NativeAdView {

	private String placementId;
	private MelsadexAd melsadexAd;
	private MelsadexAdListener melsadexAdListener;
	private ScrollView scrollView;

	public InreadMelsadexNativeAdView(Context context, String placementId) {
		super(context);
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "InreadMelsadexNativeAdView.new: placementId=" + placementId + " parent=" + getParent());
		}
		this.placementId = placementId;
		init();
	}

	/**
	 * Change the melsadex placement id used for the next ad request.
	 * 
	 * @param placementId
	 */
	@SuppressWarnings("unused")
	public void setPlacementId(String placementId) {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "InreadMelsadexNativeAdView.setPlacementId: placementId=" + placementId + " parent=" + getParent());
		}
		// The id is read only in setup(). Once melsadexAd exists setup() never runs again, so a
		// change made after the first size change has no effect.
		this.placementId = placementId;
	}

	private void setup() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "InreadMelsadexNativeAdView.setup: parent=" + getParent());
		}

		// On old API levels this reports a failure and returns without creating melsadexAd. melsadexAd
		// then stays null, so every later size change calls setup() again and reports the failure
		// again.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			if (listener != null) {
				listener.onAdFailedToLoad(0, "api level");
			}
			return;
		}

		// Replaces any existing layout params so the container fills its parent both ways.
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		melsadexAdListener = new MelsadexAdListener() {

			/** Callback : ad is going to be loaded */
			@Override public void melsadexAdWillLoad() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdWillLoad");
				}
			}

			/** Callback : ad has been loaded */
			@Override public void melsadexAdDidLoad() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdDidLoad");
				}
				// Only this callback, melsadexAdDidFailLoading and melsadexAdNoSlotAvailable reach the
				// listener. All the other callbacks only log.
				if (listener != null) {
					listener.onAdLoaded(InreadMelsadexNativeAdView.this);
				}
			}

			/**
			 * Callback : ad loading has failed
			 *
			 * @param error Error object describing the cause of the failure
			 */
			@Override
			public void melsadexAdDidFailLoading(MelsadexError error) {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdDidFailLoading");
				}
				if (listener != null) {
					listener.onAdFailedToLoad(error.getErrorCode(), error.toString());
				}
			}

			/** Callback : an internal browser window was opened */
			@Override
			public void melsadexAdDidOpenInternalBrowser() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdDidOpenInternalBrowser");
				}
			}

			/** Callback : an internal browser window was closed */
			@Override
			public void melsadexAdDidClickBrowserClose() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdDidClickBrowserClose");
				}
			}

			/** Callback : ad is going to take over fullscreen */
			@Override
			public void melsadexAdWillTakerOverFullScreen() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdWillTakerOverFullScreen");
				}
			}

			/** Callback : ad has taken over fullscreen */
			@Override
			public void melsadexAdDidTakeOverFullScreen() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdDidTakeOverFullScreen");
				}
			}

			/** Callback : ad is going to quit fullscreen */
			@Override
			public void melsadexAdWillDismissFullscreen() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdWillDismissFullscreen");
				}
			}

			/** Callback : ad has quitted fullscreen */
			@Override
			public void melsadexAdDidDismissFullscreen() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdDidDismissFullscreen");
				}
			}

			/** Callback : end user clicked on ad's skip button */
			@Override
			public void melsadexAdSkipButtonTapped() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdSkipButtonTapped");
				}
			}

			/** Callback : ad skip button has been displayed */
			@Override
			public void melsadexAdSkipButtonDidShow() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdSkipButtonDidShow");
				}
			}

			/** Callback : ad is going to expand */
			@Override
			public void melsadexAdWillExpand() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdWillExpand");
				}
			}

			/** Callback : ad has expanded */
			@Override
			public void melsadexAdDidExpand() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdDidExpand");
				}
			}

			/** Callback : ad is going to collapse */
			@Override
			public void melsadexAdWillCollapse() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdWillCollapse");
				}
			}

			/** Callback : ad has collapsed */
			@Override
			public void melsadexAdDidCollapse() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdDidCollapse");
				}
			}

			/** Callback : ad has been cleaned */
			@Override
			public void melsadexAdDidClean() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdDidClean");
				}
			}

			/** No slot available, reported as a load failure */
			@Override
			public void melsadexAdNoSlotAvailable() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdNoSlotAvailable");
				}
				if (listener != null) {
					// No slot is reported as a load failure with code 0 and a fixed message, so
					// the listener cannot tell it from the API level failure by code alone.
					listener.onAdFailedToLoad(0, "no_slot_available");
				}
			}

			/** Callback : playback is going to start */
			@Override
			public void melsadexAdWillStart() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdWillStart");
				}
			}

			/** Callback : playback has started */
			@Override
			public void melsadexAdDidStart() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdDidStart");
				}
			}

			/** Callback : ad is going to stop */
			@Override
			public void melsadexAdWillStop() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdWillStop");
				}
			}

			/** Callback : ad has stopped */
			@Override
			public void melsadexAdDidStop() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdDidStop");
				}
			}

			/** Callback : ad has resumed */
			@Override
			public void melsadexAdDidResume() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdDidResume");
				}
			}

			/** Callback : ad has paused */
			@Override
			public void melsadexAdDidPause() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdDidPause");
				}
			}

			/** Callback : ad has muted */
			@Override
			public void melsadexAdDidMute() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdDidMute");
				}
			}

			/** Callback : ad has unmuted */
			@Override
			public void melsadexAdDidUnmute() {
				if (AdFactory.LOG) {
					Log.i("IDMOBILE", "InreadMelsadexNativeAdView.melsadexAdDidUnmute");
				}
			}

		};

		// The lookup uses the hierarchy as it is at setup time. With no ScrollView ancestor the
		// builder gets no scroll target.
		ScrollView scrollView = getScrollViewInParents();

		// this view is the ad container, the ad matches its size
		MelsadexAd.MelsadexAdBuilder builder = new MelsadexAd.MelsadexAdBuilder(getContext(), placementId)
				.viewGroup(this)
				// InRead :
				.containerType(MelsadexContainerType.inRead)
				.eventListener(melsadexAdListener);
		if (scrollView != null) {
			builder.scrollTargetView(scrollView);
		}
		// Assigning melsadexAd before load() means later size changes skip setup(), so only one ad is
		// built per view.
		melsadexAd = builder.build();
		melsadexAd.load();
	}

	/**
	 * Walks up from the direct parent and returns the nearest ancestor that is a ScrollView or a
	 * subclass of it. Returns null when there is no parent or no such ancestor.
	 */
	private ScrollView getScrollViewInParents() {
		ViewParent parent = getParent();
		while(parent != null) {
			if (AdFactory.LOG) {
				Log.v("IDMOBILE", "InreadMelsadexNativeAdView.getScrollViewInParents: parent=" + parent);
			}
			if (parent instanceof ScrollView) {
				if (AdFactory.LOG) {
					Log.v("IDMOBILE", "InreadMelsadexNativeAdView.getScrollViewInParents: found instanceof parent=" + parent);
				}
			}
			// This check matches the same parents as the instanceof test above. Only this one
			// returns; the earlier one only logs.
			if (ScrollView.class.isAssignableFrom(parent.getClass())) {
				if (AdFactory.LOG) {
					Log.v("IDMOBILE", "InreadMelsadexNativeAdView.getScrollViewInParents: found assignable parent=" + parent);
				}
				return (ScrollView)parent;
			}
			parent = parent.getParent();
		}
		if (AdFactory.LOG) {
			Log.e("IDMOBILE", "InreadMelsadexNativeAdView.getScrollViewInParents: no ScrollView found");
		}
		return null;
	}

	@Override
	public void destroy() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "InreadMelsadexNativeAdView.destroy: calling clean");
		}
		// Before setup() has built the ad, destroy, resume and pause do nothing.
		if (melsadexAd != null) {
			// melsadexAd is kept after clean(), so setup() is not triggered again by later size
			// changes.
			melsadexAd.clean();
		}
	}

	@Override
	public void resume() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "InreadMelsadexNativeAdView.resume: calling requestResume");
		}
		if (melsadexAd != null) {
			melsadexAd.requestResume();
		}
	}

	@Override
	public void pause() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "InreadMelsadexNativeAdView.pause: calling requestPause");
		}
		if (melsadexAd != null) {
			melsadexAd.requestPause();
		}
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.MELSADEX;
	}

	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "InreadMelsadexNativeAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh + " parent=" + getParent());
		}
		super.onSizeChanged(w, h, oldw, oldh);

		// Unlike the Smaato view, zero sizes are not filtered out, so setup() can run on the first
		// layout pass even at zero height.
		if (melsadexAd == null) {
			setup();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "InreadMelsadexNativeAdView.onMeasure: width: " + widthSize + " " + LogUtil.getMeasureSpecModeName(widthMode) + ", height: " + heightSize + " " + LogUtil.getMeasureSpecModeName(heightMode) + " parent=" + getParent());
		}

		// Only logs the measure specs; measuring is left to the superclass unchanged.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "InreadMelsadexNativeAdView.onAttachedToWindow: parent=" + getParent());
		}
		super.onAttachedToWindow();
	}

	private void init() {
	}

}
