/*
 * Base of full-screen ads: a subclass implements load, show and destroy, reports to the listener,
 * and gets pause and resume as no-ops unless it overrides them.
 */
package com.ixdalio.android.ad.common;

import android.content.Context;

public abstract class InterstitialAd implements Ad {

    protected Context context;
    protected AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public abstract void load();

    public abstract void show();

    public abstract void destroy();

    public void pause() {
    }

    public void resume() {
    }
}
