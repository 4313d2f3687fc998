// Stand-in for Google Ad Manager's ad request: what an ad is asked with.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class PublisherAdRequest {

    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private Location location;
    private List<String> testDevices;

    /**
     * Keeps location and test devices but nothing reads them; real requests send both.
     */
    private PublisherAdRequest(Builder builder) {
        location = builder.location;
        testDevices = builder.testDevices;
    }

    public static class Builder {

        private Location location;
        private List<String> testDevices = new ArrayList<String>();

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
