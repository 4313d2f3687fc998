package com.ixdalio.android.ad.common;

import java.util.List;

/**
 * An ad id and the least size (dp) that its ad needs; 0x0 stretches to any size.
 */
public class AdViewConfiguration {

    public String adId;
    public int minWidth;
    public int minHeight;

    public AdViewConfiguration(String adId, int minWidth, int minHeight) {
        this.adId = adId;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    /**
     * The largest configuration whose least size fits width x height (dp), null when none fits.
     */
    public static AdViewConfiguration getBiggestConfiguration(List<AdViewConfiguration> configurations, int width, int height) {
        AdViewConfiguration biggest = null;
        if (configurations != null) {
            for (AdViewConfiguration configuration : configurations) {
                if (configuration.minWidth <= width && configuration.minHeight <= height
                        && (biggest == null || configuration.minWidth * configuration.minHeight > biggest.minWidth * biggest.minHeight)) {
                    biggest = configuration;
                }
            }
        }
        return biggest;
    }

    @Override
    public String toString() {
        return adId + ":" + minWidth + "x" + minHeight;
    }
}
