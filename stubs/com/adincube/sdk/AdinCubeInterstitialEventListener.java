// Stand-in for the AdinCube ad SDK's interstitial listener.
package com.adincube.sdk;

public interface AdinCubeInterstitialEventListener {

    void onAdCached();

    void onAdClicked();

    void onAdHidden();

    void onAdShown();

    void onError(String error);
}
