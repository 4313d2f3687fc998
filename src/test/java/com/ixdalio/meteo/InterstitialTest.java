/*
 * Checks the start-up interstitial: with privacy accepted and a type 1 popup that is due, served
 * by the local webinsert server, the splash queries the server for popups, loads the interstitial
 * of the cascade's head network, shows it and then opens MeteoActivity. Other tests cover a popup
 * not yet due, an unreachable server, a failing ad and a network without an interstitial, and each
 * must still end on the main screen.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ixdalio.Screen.logged;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.adincube.sdk.AdinCube;
import com.ixdalio.Wait;
import com.ixdalio.WebinsertRule;
import com.ixdalio.android.ad.adincube.Adincube;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @Rule
    public WebinsertRule webinsert = new WebinsertRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void acceptedUserAndDuePopup() throws Exception {
        context.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit()
                .putBoolean("accept_privacy", true).putBoolean("use_identifiers", true).putBoolean("use_location", true).commit();
        // start 1 with repeat 1 makes the popup due on this first start.
        Files.writeString(webinsert.popups, "[{\"type\":1,\"start\":1,\"repeat\":1,\"interval\":0}]");
    }

    /** Starts the splash and returns the activity it opens within the time given. */
    private Intent startAndWait(long millis) throws Exception {
        SplashscreenActivity activity = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // Polls until the splash has started another activity or the time is up; peek leaves the
        // intent in place for getNextStartedActivity.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null, millis);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertInterstitialShownThenMain(String shownEvent) throws Exception {
        Intent next = startAndWait(4000);
        // The first request to the server is the popup query, carrying the app's package and the
        // language en.
        assertTrue(webinsert.server.queries.get(0).startsWith("cmd=getpopups&app=com.ixdalio.meteo&lang=en"));
        assertTrue(logged("onAdLoaded") > 0);
        assertTrue(logged(shownEvent) > 0);
        assertTrue(logged("setupCompliantScreen") > 0);
        assertEquals(MeteoActivity.class.getName(), next.getComponent().getClassName());
        // time_1 holds the last time popup type 1 was shown, so it is set only once the ad has
        // been shown.
        assertTrue(context.getSharedPreferences("popup", Context.MODE_PRIVATE).getLong("time_1", 0) > 0);
    }

    @Test
    public void adincubeCascadeShowsItsInterstitialThenMain() throws Exception {
        // No cascade is stored here, so the default one from the resources applies.
        assertInterstitialShownThenMain("adincube-interstitial-shown");
    }

    @Test
    public void smaatoCascadeShowsItsInterstitialThenMain() throws Exception {
        // SMAATO at the head of the interstitial cascade makes AdUtil build the Smaato
        // interstitial.
        context.getSharedPreferences("ad", Context.MODE_PRIVATE).edit().putString("ad_cascade_2", "SMAATO").commit();
        assertInterstitialShownThenMain("smaato-interstitial-shown-");
    }

    @Test
    public void popupNotDueShowsNoInterstitial() throws Exception {
        Files.writeString(webinsert.popups, "[{\"type\":1,\"start\":2,\"repeat\":1,\"interval\":0}]");
        Intent next = startAndWait(4000);
        // With start 2 the popup is not due, so the popup list is the only query and no ad loads.
        assertEquals(1, webinsert.server.queries.size());
        assertEquals(0, logged("onAdLoaded"));
        assertEquals(MeteoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unreachableServerOpensMain() throws Exception {
        // Stopping the server makes the popup query fail, and the splash must still move on.
        webinsert.server.stop();
        Intent next = startAndWait(4000);
        assertEquals(0, logged("onAdLoaded"));
        assertEquals(MeteoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failedAdOpensMain() throws Exception {
        // The SDK keeps the first key it is given; an empty one makes its load fail.
        Adincube.initAdincube(context.getString(R.string.adincube_app_key));
        AdinCube.setAppKey("");
        try {
            Intent next = startAndWait(4000);
            assertTrue(logged("adincube-interstitial-failed") > 0);
            assertEquals(0, logged("onAdLoaded"));
            assertEquals(MeteoActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            // Restoring the key keeps later tests in the same JVM from failing their loads.
            AdinCube.setAppKey(context.getString(R.string.adincube_app_key));
        }
    }

    @Test
    public void mainOpensAfterFiveSecondsWithoutAnAd() throws Exception {
        // The cascade's first network has no interstitial: no ad ever answers.
        context.getSharedPreferences("ad", Context.MODE_PRIVATE).edit().putString("ad_cascade_2", "LEADBOLT").commit();
        long start = System.currentTimeMillis();
        Intent next = startAndWait(8000);
        // The elapsed time shows the splash waited out its five seconds; the 8000 ms wait leaves
        // room above that.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals(MeteoActivity.class.getName(), next.getComponent().getClassName());
    }
}
