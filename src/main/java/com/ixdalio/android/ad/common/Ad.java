package com.ixdalio.android.ad.common;

/**
 * What an AdListener is told about: a banner or an interstitial.
 */
public interface Ad {

    public AdNetwork getAdNetwork();
}
