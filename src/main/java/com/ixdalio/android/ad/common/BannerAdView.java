/*
 * Base of the banner views: a RelativeLayout that a network subclass fills, loads, pauses, resumes
 * and tears down through the abstract methods, reporting to the listener kept in the protected
 * field.
 */
package com.ixdalio.android.ad.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BannerAdView extends RelativeLayout implements Ad {

    /**
     * Null until setAdListener is called; MainActivity sets it before calling load.
     */
    protected AdListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public abstract void load();

    public abstract void destroy();

    public abstract void pause();

    public abstract void resume();

    public abstract String getAdId();

    /**
     * Whether the banner must be built anew once it was taken out of its parent.
     */
    public boolean mustRecreateWhenRemoved() {
        // By default a removed banner may be added back as it is.
        return false;
    }
}
