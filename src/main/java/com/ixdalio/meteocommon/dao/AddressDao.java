/*
 * Rebuilds the user's chosen city as an Address from the "address" preferences, using the default
 * locale for the new Address.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;

import java.util.Locale;

public class AddressDao {

    private SharedPreferences preferences;

    public AddressDao(Context context) {
        preferences = context.getSharedPreferences("address", Context.MODE_PRIVATE);
    }

    /**
     * The city the user has chosen, null when none is stored.
     */
    public Address getCurrentCity() {
        // The latitude key alone decides whether a city exists, so a stored name without it still
        // yields null.
        if (!preferences.contains("current_city_latitude")) {
            return null;
        }
        Address city = new Address(Locale.getDefault());
        city.setLocality(preferences.getString("current_city_name", null));
        // Coordinates are read back as floats; a missing longitude key falls back to 0 while the
        // latitude is present.
        city.setLatitude(preferences.getFloat("current_city_latitude", 0));
        city.setLongitude(preferences.getFloat("current_city_longitude", 0));
        return city;
    }
}
