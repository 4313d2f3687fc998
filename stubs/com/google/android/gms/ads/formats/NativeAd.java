// Stand-in for Google Mobile Ads' native ad: the texts and images of a plain stand-in ad.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    private String adUnitId;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public CharSequence getHeadline() {
        return "Ad";
    }

    public CharSequence getBody() {
        return "Ad unit " + adUnitId;
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public static class Image {

        public Drawable getDrawable() {
            return new ColorDrawable(Color.GRAY);
        }
    }
}
