/*
 * Builds the ad request used by Google's ad views.
 */
package com.ixdalio.android.ad.google;

import android.location.Location;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.ixdalio.android.ad.AdFactory;

public class Google {

    /**
     * The request for Google's ads, with the location when one is given.
     */
    public static PublisherAdRequest getPublisherAdRequest(Location location) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (location != null) {
            builder.setLocation(location);
        }
        // With TEST_ADS set, the emulator is registered as a test device, so it gets test ads
        // instead of live ones.
        if (AdFactory.TEST_ADS) {
            builder.addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR);
        }
        return builder.build();
    }
}
