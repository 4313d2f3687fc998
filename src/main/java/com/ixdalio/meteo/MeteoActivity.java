/*
 * Customizes the shared weather main activity for this build by pointing the common code at its
 * weather host, supplying the app's full name, and building the cross-promotion menu for each of
 * the three app stores. Each menu method returns a new list of app and link items whose package
 * names and store ids match one store. Two ad methods add three fixed extra AdMob ad units and
 * fetch Leadbolt ad settings from a shared helper.
 */
package com.ixdalio.meteo;

import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.menu.AppItem;
import com.ixdalio.meteocommon.menu.UrlItem;
import com.ixdalio.meteocommon.util.AdUtil;

import java.util.ArrayList;
import java.util.List;

public class MeteoActivity extends MainActivity {

    static {
        // The static initializer runs once, when the class is initialized and before any instance
        // is constructed, so the shared Config host is set before this activity runs.
        Config.METEO_HOSTNAME = "world.weather-app.example";
    }

    @Override
    public String getAppNameComplete() {
        // Reads the name from this app's own string resources, so each build can show its own name
        // to the common code.
        return getString(R.string.app_name_complete);
    }

    // Store ids passed to AppItem: 0 = Google, 1 = Amazon, 2 = Samsung
    @Override
    public List<MenuListItem> getGoogleMenuItems() {
        // A new list is built on every call, so a caller that changes the returned list does not
        // change later results.
        List<MenuListItem> menuItems = new ArrayList<MenuListItem>();
        menuItems.add(new AppItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_horo, com.ixdalio.android.R.string.horoscope, "com.ixdalio.horoscope", 0));
        menuItems.add(new AppItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_ellehoroscope, com.ixdalio.android.R.string.ellehoroscope, "com.ixdalio.ellehoroscope", 0));
        menuItems.add(new AppItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_dailyhoroscope, com.ixdalio.android.R.string.dailyhoroscope, "com.ixdalio.horoscopepremium", 0));
        menuItems.add(new AppItem(this, com.ixdalio.android.R.drawable.ic_app_meteo_fr, com.ixdalio.android.R.string.france_meteo, "com.ixdalio.francemeteo", 0));
        menuItems.add(new AppItem(this, com.ixdalio.android.R.drawable.ic_app_meteo_ch, com.ixdalio.android.R.string.swiss_meteo, "com.ixdalio.swissmeteo", 0));
        menuItems.add(new AppItem(this, com.ixdalio.android.R.drawable.ic_app_meteo_de, com.ixdalio.android.R.string.deutschland_meteo, "com.ixdalio.deutschlandmeteo", 0));
        // The list ends with a link item that opens a web page listing all apps, not a single
        // package.
        menuItems.add(new UrlItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_ourapps, com.ixdalio.android.R.string.all_apps, "https://play.google.com/store/apps/developer?id=Example+Developer"));
        return menuItems;
    }

    @Override
    public List<MenuListItem> getAmazonMenuItems() {
        List<MenuListItem> menuItems = new ArrayList<MenuListItem>();
        // Unlike the Google list, this list starts with one extra weather app and leaves out the
        // three regional weather apps.
        menuItems.add(new AppItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_weather_news_pro, com.ixdalio.android.R.string.weather_news_pro, "com.ixdalio.meteoxxl", 1));
        menuItems.add(new AppItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_horo, com.ixdalio.android.R.string.horoscope, "com.ixdalio.horoscope", 1));
        menuItems.add(new AppItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_ellehoroscope, com.ixdalio.android.R.string.ellehoroscope, "com.ixdalio.ellehoroscope", 1));
        menuItems.add(new AppItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_dailyhoroscope, com.ixdalio.android.R.string.dailyhoroscope, "com.ixdalio.horoscopepremium", 1));
        // Here the closing "all apps" link is an http search address on the store's web site, not
        // a developer page.
        menuItems.add(new UrlItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_ourapps, com.ixdalio.android.R.string.all_apps, "http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=Example%20Developer&node=2350149011"));
        return menuItems;
    }

    @Override
    public List<MenuListItem> getSamsungMenuItems() {
        List<MenuListItem> menuItems = new ArrayList<MenuListItem>();
        menuItems.add(new AppItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_weather_news_pro, com.ixdalio.android.R.string.weather_news_pro, "com.ixdalio.meteoxxl", 2));
        menuItems.add(new AppItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_horo, com.ixdalio.android.R.string.horoscope, "com.ixdalio.horoscope", 2));
        menuItems.add(new AppItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_ellehoroscope, com.ixdalio.android.R.string.ellehoroscope, "com.ixdalio.ellehoroscope", 2));
        menuItems.add(new AppItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_dailyhoroscope, com.ixdalio.android.R.string.dailyhoroscope, "com.ixdalio.horoscopepremium", 2));
        // This store's list adds a flashlight app just before the closing link.
        menuItems.add(new AppItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_flashlite, com.ixdalio.android.R.string.flashlight, "com.ixdalio.flashlight", 2));
        // The closing link uses a custom URI scheme, so opening it needs an app that handles that
        // scheme.
        menuItems.add(new UrlItem(this, com.ixdalio.meteocommon.R.drawable.ic_app_ourapps, com.ixdalio.android.R.string.all_apps, "samsungapps://SellerDetail/SELLER_ID"));
        return menuItems;
    }

    @Override
    public List<AdViewConfiguration> getAdmobExtraConfigurations() {
        List<AdViewConfiguration> extraConfigs = new ArrayList<AdViewConfiguration>();
        // Each configuration takes an ad unit id and two numbers; the list keeps the order in
        // which the units are added.
        extraConfigs.add(new AdViewConfiguration("ca-app-pub-0000000000000000/0000000001", 1280, 560));
        extraConfigs.add(new AdViewConfiguration("ca-app-pub-0000000000000000/0000000002", 260, 380));
        extraConfigs.add(new AdViewConfiguration("ca-app-pub-0000000000000000/0000000003", 600, 836));
        return extraConfigs;
    }

    @Override
    public List<AdViewConfiguration> getLeadboltExtraConfigurations() {
        // The application context is passed, not the activity, so the helper does not hold on to
        // this activity.
        return AdUtil.getLeadboltConfigurations(getApplicationContext());
    }
}
