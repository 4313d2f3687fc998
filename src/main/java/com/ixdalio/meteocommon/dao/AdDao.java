package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.R;

import java.util.ArrayList;
import java.util.List;

public class AdDao {

    private Context context;
    private SharedPreferences preferences;

    public AdDao(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("ad", Context.MODE_PRIVATE);
    }

    public boolean getPaid() {
        return preferences.getBoolean("paid", false);
    }

    /**
     * The ordered networks of a placement (1 the banner, 2 the interstitial): the stored cascade,
     * else the default one of the resources.
     */
    public List<AdNetwork> getAdCascade(int type) {
        String cascade = preferences.getString("ad_cascade_" + type, context.getResources().getStringArray(R.array.ad_cascades)[type]);
        List<AdNetwork> networks = new ArrayList<AdNetwork>();
        for (String name : cascade.split(",")) {
            if (!name.trim().isEmpty()) {
                networks.add(AdNetwork.valueOf(name.trim()));
            }
        }
        return networks;
    }

    /**
     * The city's position for ad requests, only while the user allows location use.
     */
    public Location getLocationForAd(Address city) {
        if (city == null || !Boolean.TRUE.equals(new PrivacyDao(context).getUseLocation())) {
            return null;
        }
        Location location = new Location("city");
        location.setLatitude(city.getLatitude());
        location.setLongitude(city.getLongitude());
        return location;
    }
}
