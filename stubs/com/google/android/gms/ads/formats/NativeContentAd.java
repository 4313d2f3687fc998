// Stand-in for Google Mobile Ads' native content ad.
package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd contentAd);
    }

    public NativeContentAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Always one gray image in this stub.
     */
    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(new NativeAd.Image());
    }
}
