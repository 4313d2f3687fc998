// Stand-in for Google Mobile Ads' native ad loader, which is not rebuilt here: only the members the
// app calls. A request for a non-empty ad unit gets a plain content ad (an app-install ad once a
// test asks for those); an empty unit fails. Listeners are called on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {

    /** Set by tests only: deliver app-install ads instead of content ads. */
    public static boolean appInstallAds = false;

    private Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String adUnitId = builder.adUnitId;
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (builder.adListener != null) builder.adListener.onAdFailedToLoad(1);
                } else if (appInstallAds && builder.appInstallListener != null) {
                    builder.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(adUnitId));
                } else if (builder.contentListener != null) {
                    builder.contentListener.onContentAdLoaded(new NativeContentAd(adUnitId));
                }
            }
        });
    }

    public static class Builder {

        private String adUnitId;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
