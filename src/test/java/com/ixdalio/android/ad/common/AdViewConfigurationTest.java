/*
 * Pins how AdViewConfiguration.getBiggestConfiguration picks among fixed sizes and a 0 by 0
 * stretching entry that sits between them in the list.
 */
package com.ixdalio.android.ad.common;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class AdViewConfigurationTest {

    private final AdViewConfiguration stretching = new AdViewConfiguration("auto", 0, 0);
    private final AdViewConfiguration small = new AdViewConfiguration("320x50", 320, 50);
    private final AdViewConfiguration wide = new AdViewConfiguration("728x90", 728, 90);
    private final List<AdViewConfiguration> configurations = Arrays.asList(wide, stretching, small);

    @Test
    public void biggestThatFitsIsChosenAndAStretchingOneOnlyWhenNoOtherFits() {
        assertSame(wide, AdViewConfiguration.getBiggestConfiguration(configurations, 800, 100));
        // 727 is one dp short of the 728 width, so the 320x50 entry wins.
        assertSame(small, AdViewConfiguration.getBiggestConfiguration(configurations, 727, 90));
        // An exact fit counts as fitting.
        assertSame(small, AdViewConfiguration.getBiggestConfiguration(configurations, 320, 50));
        // Spare height does not help: 319 is below every fixed width, so only now is the
        // stretching entry taken.
        assertSame(stretching, AdViewConfiguration.getBiggestConfiguration(configurations, 319, 500));
        // Without a stretching entry nothing fits here, and a null list also gives null.
        assertNull(AdViewConfiguration.getBiggestConfiguration(Arrays.asList(wide, small), 300, 500));
        assertNull(AdViewConfiguration.getBiggestConfiguration(null, 800, 100));
    }
}
