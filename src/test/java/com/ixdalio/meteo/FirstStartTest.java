/*
 * Runs SplashscreenActivity under Robolectric from preset "privacy" and "ad" preferences to check
 * the first-start path: the privacy screen and its links, the location and device-identifier
 * dialogs, migration of the older opt_out flag, paid users, and the consent platform's answer,
 * which tests set through static fields of ConsentInformation. Each test then checks the stored
 * privacy choices, whether analytics logs and whether MeteoActivity is started.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.ump.ConsentInformation;
import com.ixdalio.Screen;
import com.ixdalio.Wait;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.CountryApplication;
import com.ixdalio.meteocommon.PrivacyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetConsentPlatform() {
        // The consent answer lives in static fields that outlast a test, so both go back to no
        // error and no privacy options required.
        ConsentInformation.updateError = null;
        ConsentInformation.privacyOptionsRequirementStatus = ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    private SplashscreenActivity start() throws InterruptedException {
        SplashscreenActivity activity = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // The condition never holds, so this runs the main looper in 50 ms steps for about 200 ms,
        // letting the splash's posted work finish; the false result is ignored.
        Wait.until(() -> false, 200);
        return activity;
    }

    private boolean analyticsLogs(String event) {
        // Sends a probe event through the analytics singleton; finding it in the log shows
        // analytics is on, so false means it is off.
        com.ixdalio.android.analytics.Analytics.getInstance(context).onEvent(event);
        return Screen.logged(event) > 0;
    }

    @Test
    public void freshInstallAcceptsPrivacyAsksBothChoicesAndOpensMain() throws Exception {
        SplashscreenActivity activity = start();
        // A phone-sized screen locks the splash to portrait; tabletSplashMayRotate covers the
        // other case.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertNotNull(activity.findViewById(com.ixdalio.meteocommon.R.id.privacy_icon));
        WebView text = activity.findViewById(com.ixdalio.meteocommon.R.id.privacy_text);
        assertTrue(shadowOf(text).getLastLoadData().data.contains("Welcome to World Weather Forecast."));

        // Accepting stores the acceptance before either dialog appears, and the location dialog
        // comes first.
        activity.findViewById(com.ixdalio.meteocommon.R.id.privacy_button_ok).performClick();
        PrivacyDao privacyDao = new PrivacyDao(context);
        assertTrue(privacyDao.getAcceptPrivacy());
        AlertDialog location = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location in World Weather", shadowOf(location).getTitle());
        location.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's posted work run, which opens the identifier dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog device = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Device identifiers in World Weather", shadowOf(device).getTitle());
        device.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Yes to location and no to identifiers are stored as separate choices, and refusing
        // identifiers leaves analytics off.
        assertEquals(Boolean.TRUE, privacyDao.getUseLocation());
        assertEquals(Boolean.FALSE, privacyDao.getUseIdentifiers());
        assertFalse(analyticsLogs("probe-refused"));
        // The splash hands over to the main screen and finishes itself.
        assertEquals(MeteoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyLinksOpenDetailsPolicyAndOtherPages() throws Exception {
        SplashscreenActivity activity = start();
        WebView text = activity.findViewById(com.ixdalio.meteocommon.R.id.privacy_text);
        // The client keeps app: links inside the app by returning true, and app:privacy opens the
        // details screen.
        assertTrue(shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "app:privacy"));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), details.getComponent().getClassName());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, details).setup().get();
        TextView shown = Screen.find(privacy.findViewById(android.R.id.content), TextView.class);
        // The details screen's first text view begins with the location section's title.
        assertTrue(shown.getText().toString().startsWith("Location in World Weather"));

        // app:legal becomes a view intent for the policy's web page, and any other address is
        // opened as given.
        shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "app:legal");
        Intent legal = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, legal.getAction());
        assertEquals("https://world.weather-app.example/privacy", legal.getDataString());

        shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "https://other.example/page");
        assertEquals("https://other.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void acceptedUserWithOnlyTheOldOptOutIsMigratedAndGoesOn() throws Exception {
        // An accepted user from before the two separate choices existed has only opt_out set.
        context.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit()
                .putBoolean("accept_privacy", true).putBoolean("opt_out", true).commit();
        // A cascade headed by NONE gives the splash no interstitial to wait for.
        context.getSharedPreferences("ad", Context.MODE_PRIVATE).edit().putString("ad_cascade_2", "NONE").commit();
        SplashscreenActivity activity = start();

        PrivacyDao privacyDao = new PrivacyDao(context);
        // opt_out true turns into no to both identifiers and location, and the privacy screen is
        // not shown again.
        assertEquals(Boolean.FALSE, privacyDao.getUseIdentifiers());
        assertEquals(Boolean.FALSE, privacyDao.getUseLocation());
        assertNull(activity.findViewById(com.ixdalio.meteocommon.R.id.privacy_button_ok));
        assertEquals(MeteoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidUserSkipsConsentAndGoesToMainWithAnalyticsOff() throws Exception {
        // A consent check would end on the privacy screen with this error.
        ConsentInformation.updateError = "consent platform unreachable";
        // paid is the flag AdDao.getPaid reads.
        context.getSharedPreferences("ad", Context.MODE_PRIVATE).edit().putBoolean("paid", true).commit();
        context.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit()
                .putBoolean("accept_privacy", true).putBoolean("use_identifiers", true).putBoolean("use_location", true).commit();
        SplashscreenActivity activity = start();

        // No privacy screen appears despite the consent error, and analytics stays off even though
        // identifiers are allowed.
        assertNull(activity.findViewById(com.ixdalio.meteocommon.R.id.privacy_button_ok));
        assertEquals(MeteoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(analyticsLogs("probe-paid"));
    }

    @Test
    public void consentPlatformAnswerIsStoredAndItsErrorShowsThePrivacyScreen() throws Exception {
        context.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit()
                .putBoolean("accept_privacy", true).putBoolean("use_identifiers", true).putBoolean("use_location", true).commit();
        context.getSharedPreferences("ad", Context.MODE_PRIVATE).edit().putString("ad_cascade_2", "NONE").commit();
        // With privacy options required the app is told to offer the consent button, and the
        // splash still opens the next screen.
        ConsentInformation.privacyOptionsRequirementStatus = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        SplashscreenActivity activity = start();
        assertTrue(((CountryApplication) activity.getApplication()).getNeedConsentButton());
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // An error from the consent platform sends even an accepted user back to the privacy
        // screen, and no screen is started.
        ConsentInformation.updateError = "consent platform unreachable";
        SplashscreenActivity again = start();
        assertNotNull(again.findViewById(com.ixdalio.meteocommon.R.id.privacy_button_ok));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletSplashMayRotate() throws Exception {
        // The sw600dp qualifier gives a tablet, where the orientation stays unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, start().getRequestedOrientation());
    }

    @Test
    public void backIsSwallowedOnTheSplash() throws Exception {
        SplashscreenActivity activity = start();
        // Back is reported as handled and does not finish the splash.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }
}
