/*
 * Starts MeteoActivity under Robolectric to check the title, the options menu of store and web
 * items, the banner slot with the Google native banner or the Leadbolt one the stored cascade
 * picks, and the consent button CountryApplication controls. The static AdLoader.appInstallAds
 * flag switches the kind of Google ad a test receives.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ixdalio.Screen;
import com.ixdalio.Wait;
import com.ixdalio.android.ad.google.DfpNativeBannerAdView;
import com.ixdalio.meteocommon.CountryApplication;
import com.ixdalio.meteocommon.menu.AppItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void contentAds() {
        // The flag is static, so each test starts again from content ads.
        AdLoader.appInstallAds = false;
    }

    private static MeteoActivity start() {
        return Robolectric.buildActivity(MeteoActivity.class).setup().get();
    }

    @Test
    public void titleAndTheGoogleMenuOpenStorePagesAndTheAppsUrl() {
        MeteoActivity activity = start();
        assertEquals("World Weather Forecast", activity.getTitle());
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Seven entries run from the first app to the developer page, and entry 3 carries an icon.
        assertEquals(7, menu.size());
        assertEquals("Horoscope", menu.getItem(0).getTitle());
        assertEquals("All our apps", menu.getItem(6).getTitle());
        assertTrue(menu.getItem(3).getIcon() != null);

        // The market scheme shows entry 3 is an app item whose store code is neither 1 nor 2.
        shadowOf(activity).clickMenuItem(3);
        assertEquals("market://details?id=com.ixdalio.francemeteo", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(6);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", shadowOf(activity).getNextStartedActivity().getDataString());

        // Built directly to cover store codes 1 and 2.
        new AppItem(activity, 0, 0, "com.ixdalio.horoscope", 1).onClick();
        assertEquals("amzn://apps/android?p=com.ixdalio.horoscope", shadowOf(activity).getNextStartedActivity().getDataString());
        new AppItem(activity, 0, 0, "com.ixdalio.horoscope", 2).onClick();
        assertEquals("samsungapps://ProductDetail/com.ixdalio.horoscope", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Waits up to three seconds for the slot to show, then expects its first child to be the
     * native banner view holding exactly one rendered ad view, which it returns.
     */
    private static ViewGroup bannerAd(MeteoActivity activity) throws InterruptedException {
        View slot = activity.findViewById(com.ixdalio.meteocommon.R.id.banner);
        assertTrue(Wait.until(() -> slot.getVisibility() == View.VISIBLE, 3000));
        DfpNativeBannerAdView banner = (DfpNativeBannerAdView) ((ViewGroup) slot).getChildAt(0);
        assertEquals(1, banner.getChildCount());
        return (ViewGroup) banner.getChildAt(0);
    }

    @Test
    public void googleBannerShowsTheReceivedAdOfTheBiggestFittingUnit() throws Exception {
        ViewGroup contentAd = bannerAd(start());
        assertTrue(contentAd instanceof NativeContentAdView);
        // The content ad's body names the ad unit it came from, which pins the unit the banner
        // picked from its size list.
        assertEquals("Ad unit ca-app-pub-0000000000000000/0000000002",
                ((TextView) contentAd.findViewById(com.ixdalio.android.R.id.native_ad_body)).getText().toString());

        // With the flag set, the same slot renders an app-install ad view instead.
        AdLoader.appInstallAds = true;
        ViewGroup appInstallAd = bannerAd(start());
        assertTrue(appInstallAd instanceof NativeAppInstallAdView);
        assertEquals("Ad", ((TextView) appInstallAd.findViewById(com.ixdalio.android.R.id.native_ad_title)).getText().toString());
    }

    @Test
    public void leadboltBannerLoadsTheFittingSectionAndIsShownOnceLoadedOnce() throws Exception {
        // LEADBOLT at the head of the banner cascade (placement 1) replaces the Google banner.
        context.getSharedPreferences("ad", Context.MODE_PRIVATE).edit().putString("ad_cascade_1", "LEADBOLT").commit();
        MeteoActivity activity = start();
        View slot = activity.findViewById(com.ixdalio.meteocommon.R.id.banner);
        // Two seconds of looper time let the banner build its web view and load the ad page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        WebView webView = Screen.find(slot, WebView.class);
        // The section id in the page's script shows which of the three Leadbolt sizes was chosen
        // for the slot.
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("show_app_ad.js?section_id=100000002"));

        // Replays a page load by hand: one start, two finishes and a loaded resource, as the web
        // view client would see them.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "about:blank", null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        shadowOf(webView).getWebViewClient().onLoadResource(webView, "http://ad.leadbolt.net/ad.png");
        // Both page ends' checks post their result before the main looper runs either.
        Thread.sleep(2500);
        assertTrue(Wait.until(() -> slot.getVisibility() == View.VISIBLE, 3000));
        // Although the page finished twice, the activity logs exactly one onAdLoaded.
        assertEquals(1, Screen.logged("MainActivity.onAdLoaded"));
    }

    @Test
    public void consentButtonShowsOnlyWhenNeededAndOpensThePrivacyOptions() {
        View hidden = start().findViewById(com.ixdalio.meteocommon.R.id.consent_button);
        // Hidden by default while the app has not been told that consent options are needed.
        assertEquals(View.GONE, hidden.getVisibility());

        ((CountryApplication) context).setNeedConsentButton(true);
        // The flag is set on the application, so the activity started after it shows the button.
        View button = start().findViewById(com.ixdalio.meteocommon.R.id.consent_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the button opens the privacy options form, whose dismissal is logged once.
        assertEquals(1, Screen.logged("onConsentFormDismissed"));
    }
}
