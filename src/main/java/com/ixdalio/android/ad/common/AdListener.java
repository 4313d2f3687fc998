/*
 * Callbacks through which a banner or interstitial reports loading, failure, skipping and its end.
 */
package com.ixdalio.android.ad.common;

public interface AdListener {

    public void onAdLoaded(Ad ad);

    public void onAdFailedToLoad(int error, String errorMessage);

    public void onAdSkipped(Ad ad);

    public void onAdEnded(Ad ad);
}
