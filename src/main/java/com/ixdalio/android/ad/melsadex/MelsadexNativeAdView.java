/*
 * Shows a Melsadex in-read video ad inside a native view and waits to build the SDK objects until
 * the view first gets a nonzero size. setup creates the MelsadexAd with this object as its event
 * listener, attaches a collapsed MelsadexView, and registers for scroll changes on the nearest
 * ScrollView ancestor so that each scroll is passed to the ad. SDK callbacks then drive the view:
 * melsadexAdWillExpand opens it through openInRead, the skip button closes it through closeInRead,
 * and load results go to the inherited listener and to Analytics. The set and destroyed flags keep
 * setup to at most one run and stop it from running after destroy, while isAnimating mutes scroll
 * forwarding during an animation. pause, resume and destroy add or remove the scroll listener and
 * pass the lifecycle on to the ad.
 */
package com.ixdalio.android.ad.melsadex;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

import tv.melsadex.sdk.publisher.MelsadexAd;
import tv.melsadex.sdk.publisher.MelsadexAdListener;
import tv.melsadex.sdk.publisher.MelsadexContainerType;
import tv.melsadex.sdk.publisher.MelsadexView;
import tv.melsadex.utils.MelsadexError;

/**
 * Ad view to show Melsadex ads in a native scroll view.
 *
 */
public class MelsadexNativeAdView extends NativeAdView
    implements ViewTreeObserver.OnScrollChangedListener, MelsadexAdListener {

    /**
     * Nearest ScrollView ancestor found by setup, or null if there is none or setup has not
     * reached that step. It serves both as the scroll event source and as the sizing reference in
     * openInRead.
     */
    private ScrollView scrollView = null;
    private MelsadexAd melsadexAd = null;
    private MelsadexView melsadexView = null;

    /**
     * True from the start of an expand or collapse until that animation's onAnimationEnd, and
     * onScrollChanged drops events meanwhile. destroy also resets it.
     */
    private boolean isAnimating = false;
    private String placementId = null;
    /**
     * Set at the top of setup, before the API-level check, so a failed or early-returning setup is
     * not retried on later size changes.
     */
    private boolean set = false;
    /**
     * Once true nothing resets it, so setup can never run again for this instance.
     */
    private boolean destroyed = false;

    /**
     * Only stores the placement and centers content; the SDK objects are built later, when
     * onSizeChanged first reports a positive width and height.
     */
    public MelsadexNativeAdView(Context context, String placementId) {
        super(context);
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.new: placementId="+placementId);
        }
        this.placementId = placementId;
        init();
    }

    /**
     * The builder in setup reads placementId once, so a change made after setup has run does not
     * reach the current ad.
     */
    public void setPlacementId(String placementId) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.setPlacementId: placementId="+placementId+" parent="+getParent());
        }
        this.placementId = placementId;
    }

    private void init() {

        setGravity(Gravity.CENTER);

    }

    /**
     * Runs at most once, from onSizeChanged. By then the view is in a hierarchy, so getParent can
     * be walked and getWidth/getHeight are positive.
     */
    private void setup() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.setup: set="+set);
        }
        if (set || destroyed) {
            return;
        }
        set = true;
        // Below Jelly Bean no MelsadexAd, view or scroll listener is created. Pause, resume and
        // destroy then find only nulls.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (listener != null) {
                listener.onAdFailedToLoad(0, "api level");
                Analytics.getInstance(getContext()).onEvent("melsadex-native-failed-apilevel");
            }
            return;
        }
        // If no ScrollView ancestor exists, no scroll events are forwarded, and openInRead sizes
        // against the direct parent instead.
        scrollView = getScrollViewInParents();
        if (scrollView != null) {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        }
        // The custom container type and eventListener(this) make every Melsadex callback below
        // arrive on this instance; load is requested before the view is attached.
        melsadexAd = new MelsadexAd.MelsadexAdBuilder(getContext(), placementId)
                            .containerType(MelsadexContainerType.custom)
                            .eventListener(this)
                            .build();
        melsadexAd.load();

        melsadexView = new MelsadexView(getContext());
        // The ad view fills this view in both directions.
        RelativeLayout.LayoutParams paramsTeadView = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        melsadexView.setLayoutParams(paramsTeadView);
        this.addView(melsadexView);

        // Converts the pixel size to dp only for the analytics event name; for example, 1080x608
        // px at density 3.0 gives 360x202 because the cast truncates 202.67.
        double density = getResources().getDisplayMetrics().density;
        int width = (int) (getWidth() / density);
        int height = (int)(getHeight() / density);
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "MelsadexNativeAdView.setup: dpi "+width+"x"+height);
        }

        try {
            // Attach first, then signal the view was added, then collapse it. The ad stays hidden
            // until melsadexAdWillExpand opens it.
            melsadexAd.attachView(melsadexView);
            melsadexAd.melsadexVideoViewAdded();
            melsadexView.setCollapsed();

            Analytics.getInstance(getContext()).onEvent("melsadex-native-loading-"+width+"x"+height);

        } catch (NullPointerException npe) {
            Analytics.getInstance(getContext()).onError("melsadex-native-failed-nullpointerexception-"+width+"x"+height);
            if (listener != null) {
                listener.onAdFailedToLoad(0, "nullpointerexception");
            }
        }
    }

    /**
     * Walks the ancestors nearest first and returns the first one that is a ScrollView or a
     * subclass of it; it returns null once getParent runs out at the root.
     */
    private ScrollView getScrollViewInParents() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof ScrollView) {
                if (AdFactory.LOG) {
                    Log.v("IDMOBILE", "MelsadexNativeAdView.getScrollViewInParents: parent=" + parent);
                }
                return (ScrollView) parent;
            }
            parent = parent.getParent();
        }
        if (AdFactory.LOG) {
            Log.e("IDMOBILE", "MelsadexNativeAdView.getScrollViewInParents: no ScrollView found");
        }
        return null;
    }

    @Override
    public void destroy() {
        // Flagged first so that a size change arriving after destroy cannot start setup again.
        destroyed = true;
        if (scrollView != null) {
            if (AdFactory.LOG) {
                Log.i("IDMOBILE", "MelsadexNativeAdView.destroy: removing OnScrollChangedListener");
            }
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        }
        // Pauses before clean. Nulling both references makes pending animation-end callbacks and
        // later scroll events skip all ad calls.
        if (melsadexAd != null) {
            melsadexAd.onPause();
            melsadexAd.clean();
            isAnimating = false;
            melsadexAd = null;
            melsadexView = null;
        }
    }

    @Override
    public void resume() {
        if (scrollView != null) {
            if (AdFactory.LOG) {
                Log.i("IDMOBILE", "MelsadexNativeAdView.resume: adding OnScrollChangedListener");
            }
            scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        }
        if (melsadexAd != null) {
            melsadexAd.onResume();
        }
    }

    @Override
    public void pause() {
        if (scrollView != null) {
            if (AdFactory.LOG) {
                Log.i("IDMOBILE", "MelsadexNativeAdView.pause: removing OnScrollChangedListener");
            }
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        }
        if (melsadexAd != null) {
            melsadexAd.onPause();
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.MELSADEX;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh + " parent="+getParent());
        }
        super.onSizeChanged(w, h, oldw, oldh);
        if (!set && !destroyed && w > 0 && h > 0) {
            setup();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.onAttachedToWindow: parent="+getParent());
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onScrollChanged() {

        if (isAnimating) {
            return;
        }

        if (melsadexView != null && melsadexAd != null) {
            melsadexAd.containerDidMove();
        }
    }

    /**
     * Callers check melsadexView for null first. Resetting to collapsed before expand makes the
     * animation start from the closed state, and isAnimating is raised before expand so scrolls
     * during the animation are ignored.
     */
    private void openInRead() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.openInRead");
        }
        View parentView = scrollView != null ? scrollView : (View) getParent();
        melsadexView.updateSize(parentView);
        melsadexView.setCollapsed();
        isAnimating = true;
        melsadexView.expand(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                // The ad is told it expanded only once the animation has finished, unless destroy
                // has cleared it meanwhile.
                if (melsadexAd != null) {
                    melsadexAd.adViewDidExpand();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Mirrors openInRead without resizing; the caller must ensure melsadexView is non-null.
     */
    private void closeInRead() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.closeInRead");
        }
        isAnimating = true;
        melsadexView.collapse(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                // The ad is told it closed only once the animation has finished, unless destroy
                // has cleared it meanwhile.
                if (melsadexAd != null) {
                    melsadexAd.adViewDidClose();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    @Override
    public void melsadexAdDidFailLoading(MelsadexError melsadexError) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdDidFailLoading: melsadexError="+melsadexError+" errorCode="+melsadexError.getErrorCode()+" message="+melsadexError.getMessage());
        }
        if (listener != null) {
            listener.onAdFailedToLoad(melsadexError.getErrorCode(), melsadexError.toString());
            Analytics.getInstance(getContext()).onEvent("melsadex-native-failed-"+melsadexError.getErrorCode());
        }
    }

    @Override
    public void melsadexAdWillLoad() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdWillLoad");
        }
    }

    @Override
    public void melsadexAdDidLoad() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdDidLoad");
        }
        if (listener != null) {
            listener.onAdLoaded(this);
            Analytics.getInstance(getContext()).onEvent("melsadex-native-loaded");
        }
    }

    @Override
    public void melsadexAdDidOpenInternalBrowser() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdDidOpenInternalBrowser");
        }
        Analytics.getInstance(getContext()).onEvent("melsadex-native-clicked");
    }

    @Override
    public void melsadexAdDidClickBrowserClose() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdDidClickBrowserClose");
        }
    }

    @Override
    public void melsadexAdWillTakerOverFullScreen() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdWillTakerOverFullScreen");
        }
    }

    @Override
    public void melsadexAdDidTakeOverFullScreen() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdDidTakeOverFullScreen");
        }
    }

    @Override
    public void melsadexAdWillDismissFullscreen() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdWillDismissFullscreen: melsadexAd="+melsadexAd+" melsadexView="+melsadexView+" scrollView="+scrollView);
        }
    }

    @Override
    public void melsadexAdDidDismissFullscreen() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdDidDismissFullscreen");
        }
    }

    @Override
    public void melsadexAdSkipButtonTapped() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdSkipButtonTapped");
        }
        if (melsadexView != null) {
            closeInRead();
            Analytics.getInstance(getContext()).onEvent("melsadex-native-skipped");
        }
    }

    @Override
    public void melsadexAdSkipButtonDidShow() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdSkipButtonDidShow");
        }

    }

    @Override
    public void melsadexAdWillExpand() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdWillExpand");
        }
        if (melsadexView != null) {
            openInRead();
        }
    }

    @Override
    public void melsadexAdDidExpand() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdDidExpand");
        }
    }

    @Override
    public void melsadexAdWillCollapse() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdWillCollapse");
        }
    }

    @Override
    public void melsadexAdDidCollapse() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdDidCollapse");
        }
    }

    @Override
    public void melsadexAdDidClean() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdDidClean");
        }

    }

    @Override
    public void melsadexAdNoSlotAvailable() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdNoSlotAvailable");
        }

        if (listener != null) {
            listener.onAdFailedToLoad(0, "no_slot_available");
            Analytics.getInstance(getContext()).onEvent("melsadex-native-failed-noslot");
        }
    }

    @Override
    public void melsadexAdWillStart() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdWillStart");
        }
    }

    @Override
    public void melsadexAdDidStart() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdDidStart");
        }
        Analytics.getInstance(getContext()).onEvent("melsadex-native-shown");
    }

    @Override
    public void melsadexAdWillStop() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdWillStop: melsadexAd="+melsadexAd+" melsadexView="+melsadexView+" scrollView="+scrollView);
        }
    }

    @Override
    public void melsadexAdDidStop() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdDidStop: melsadexAd="+melsadexAd+" melsadexView="+melsadexView+" scrollView="+scrollView);
        }

    }

    @Override
    public void melsadexAdDidResume() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdDidResume");
        }
    }

    @Override
    public void melsadexAdDidPause() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdDidPause");
        }
    }

    @Override
    public void melsadexAdDidMute() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdDidMute");
        }
    }

    @Override
    public void melsadexAdDidUnmute() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MelsadexNativeAdView.melsadexAdDidUnmute");
        }
    }

}
