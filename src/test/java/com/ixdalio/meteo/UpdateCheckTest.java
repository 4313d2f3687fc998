/*
 * Checks the splash screen's update check against the update manager's static switch. With no
 * update offered, the splash goes on to its privacy prompt and starts nothing for a result. With
 * an update offered, it starts the store flow for a result, whose cancel and accept outcomes are
 * each logged once while the activity lives.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ixdalio.Screen.logged;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.ixdalio.Wait;
import com.ixdalio.meteocommon.CountryApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @After
    public void withdrawUpdate() {
        // updateOffered is static and outlives each test, so it is reset here so that the next
        // test sees no update.
        AppUpdateManager.updateOffered = false;
    }

    @Test
    public void noUpdateEndsQuietlyAndTheStartGoesOn() throws Exception {
        SplashscreenActivity activity = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // A condition that never holds makes this a plain wait of 200 ms, which gives the posted
        // update-info listener time to run.
        Wait.until(() -> false, 200);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNotNull(activity.findViewById(com.ixdalio.meteocommon.R.id.privacy_button_ok));
    }

    @Test
    public void offeredUpdateStartsItsFlowAndItsResultReachesTheUpdateManager() throws Exception {
        AppUpdateManager.updateOffered = true;
        ActivityController<SplashscreenActivity> controller = Robolectric.buildActivity(SplashscreenActivity.class).setup();
        SplashscreenActivity activity = controller.get();
        Wait.until(() -> false, 200);

        // Its requestCode is reused below to hand a result straight to the application.
        ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("market://details?id=com.ixdalio.meteo", flow.intent.getDataString());
        // The cancelled result is delivered before the accepted one, and each is expected to add
        // its own log line.
        shadowOf(activity).receiveResult(flow.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, logged("update cancelled"));
        shadowOf(activity).receiveResult(flow.intent, Activity.RESULT_OK, null);
        assertEquals(1, logged("update accepted"));

        // Once the activity is gone, the application no longer hands results on.
        controller.pause().stop().destroy();
        ((CountryApplication) activity.getApplication()).handleUpdateManagerOnActivityResult(flow.requestCode, Activity.RESULT_OK, new Intent());
        // The count is still 1: after destroy, the result passed to the application logs nothing
        // more.
        assertEquals(1, logged("update accepted"));
        assertTrue(activity.isDestroyed());
    }
}
