/*
 * Builds and starts loading the interstitial of the network that heads the stored or default
 * interstitial cascade (placement 2 of AdDao), and lists the Leadbolt banner sizes in the list
 * form AdViewConfiguration.getBiggestConfiguration takes.
 */
package com.ixdalio.meteocommon.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.ixdalio.android.ad.adincube.AdincubeInterstitialAd;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.ad.smaato.Smaato;
import com.ixdalio.android.ad.smaato.SmaatoInterstitialAd;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AdDao;

import java.util.ArrayList;
import java.util.List;

public class AdUtil {

    /**
     * The interstitial of the interstitial cascade's first network, already loading; null when
     * that network has none.
     */
    public static InterstitialAd getInterstitialAndLoad(Activity activity, Location location, AdListener listener) {
        // Only the head of the cascade counts and the rest is not tried here; the cascade must
        // hold at least one network or get(0) throws.
        AdNetwork network = new AdDao(activity).getAdCascade(2).get(0);
        InterstitialAd interstitialAd = null;
        if (network == AdNetwork.ADINCUBE) {
            interstitialAd = new AdincubeInterstitialAd(activity, activity.getString(R.string.adincube_app_key));
        } else if (network == AdNetwork.SMAATO) {
            // The publisher id resource must hold a decimal long, and it is set on Smaato before
            // the interstitial is built.
            Smaato.setPublisherId(Long.parseLong(activity.getString(R.string.smaato_publisher_id)));
            // The tablet adspace needs a tablet's smallest width.
            List<AdViewConfiguration> configurations = new ArrayList<AdViewConfiguration>();
            // Sizes are in dp; the phone entry's 0 by 0 has the form that getBiggestConfiguration
            // takes only when no sized entry fits.
            configurations.add(new AdViewConfiguration(activity.getString(R.string.smaato_interstitial_phone_adspace_id), 0, 0));
            configurations.add(new AdViewConfiguration(activity.getString(R.string.smaato_interstitial_tablet_adspace_id), 600, 600));
            interstitialAd = new SmaatoInterstitialAd(activity, configurations, location, null);
        }
        // Any other network, such as LEADBOLT or NONE, leaves the result null: no listener is set
        // and nothing loads, so callers must allow for null.
        if (interstitialAd != null) {
            // The listener is attached before load() so that no load callback can be missed.
            interstitialAd.setAdListener(listener);
            interstitialAd.load();
        }
        return interstitialAd;
    }

    /**
     * The Leadbolt banner sizes (dp) with their section ids.
     */
    public static List<AdViewConfiguration> getLeadboltConfigurations(Context context) {
        // Listed from smallest to largest; a slot 700 dp wide and 100 dp tall would get the 468x60
        // section under the biggest-that-fits rule.
        List<AdViewConfiguration> configurations = new ArrayList<AdViewConfiguration>();
        configurations.add(new AdViewConfiguration(context.getString(R.string.leadbolt_banner_320x50_section_id), 320, 50));
        configurations.add(new AdViewConfiguration(context.getString(R.string.leadbolt_banner_468x60_section_id), 468, 60));
        configurations.add(new AdViewConfiguration(context.getString(R.string.leadbolt_banner_728x90_section_id), 728, 90));
        return configurations;
    }
}
