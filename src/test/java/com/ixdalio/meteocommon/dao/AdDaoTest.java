/*
 * Checks AdDao against values written straight into SharedPreferences files. It covers the ad
 * cascade per slot, and the location handed to ads, which follows the current city only while
 * PrivacyDao allows location use.
 */
package com.ixdalio.meteocommon.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.location.Location;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.util.PrivacyDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cascadeIsTheStoredOneInOrderElseTheDefault() {
        AdDao adDao = new AdDao(context);
        // With nothing stored, slot 1 defaults to DFP and slot 2 to ADINCUBE.
        assertEquals(Arrays.asList(AdNetwork.DFP), adDao.getAdCascade(1));
        assertEquals(Arrays.asList(AdNetwork.ADINCUBE), adDao.getAdCascade(2));
        // The key is ad_cascade_ followed by the slot number; names are comma-separated, and a
        // space after a comma is accepted.
        context.getSharedPreferences("ad", Context.MODE_PRIVATE).edit().putString("ad_cascade_2", "SMAATO, ADINCUBE").commit();
        // The stored order is kept.
        assertEquals(Arrays.asList(AdNetwork.SMAATO, AdNetwork.ADINCUBE), adDao.getAdCascade(2));
    }

    @Test
    public void adGetsTheCurrentCityOnlyWhileLocationIsAllowed() {
        AdDao adDao = new AdDao(context);
        AddressDao addressDao = new AddressDao(context);
        assertNull(addressDao.getCurrentCity());
        // The current city is read back from these three keys of the address file.
        context.getSharedPreferences("address", Context.MODE_PRIVATE).edit().putString("current_city_name", "Geneva")
                .putFloat("current_city_latitude", 46.2f).putFloat("current_city_longitude", 6.15f).commit();

        // Location use is not yet allowed, so the result is null even with a city.
        assertNull(adDao.getLocationForAd(addressDao.getCurrentCity()));
        new PrivacyDao(context).setUseLocation(true);
        Location location = adDao.getLocationForAd(addressDao.getCurrentCity());
        assertEquals(46.2, location.getLatitude(), 0.001);
        assertEquals(6.15, location.getLongitude(), 0.001);
        new PrivacyDao(context).setUseLocation(false);
        assertNull(adDao.getLocationForAd(addressDao.getCurrentCity()));
        // A null city also gives null.
        assertNull(adDao.getLocationForAd(null));
    }
}
