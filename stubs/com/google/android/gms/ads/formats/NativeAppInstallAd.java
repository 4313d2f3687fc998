// Stand-in for Google Mobile Ads' native app-install ad.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd);
    }

    public NativeAppInstallAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Always a new gray image here, not the ad's icon.
     */
    public NativeAd.Image getIcon() {
        return new NativeAd.Image();
    }
}
