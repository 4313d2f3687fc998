/*
 * Tests that an update of the app asks the webinsert server for a notice and turns it into an
 * alarm that later posts a notification. update() sends a package-replaced broadcast to the
 * receiver the manifest resolves, then waits for an alarm. Each test writes the notice JSON to the
 * rule's file first, then checks the recorded query string, the alarm's time and the notification.
 */
package com.ixdalio.meteocommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ixdalio.Wait;
import com.ixdalio.WebinsertRule;
import com.ixdalio.meteo.SplashscreenActivity;
import com.ixdalio.meteocommon.dao.UpdateDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {

    /**
     * Supplies the local server, whose queries list records each request, and the notice file that
     * the tests write before each update.
     */
    @Rule
    public WebinsertRule webinsert = new WebinsertRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    /** This package is updated; returns the alarm it sets, null when none is set in time. */
    private ShadowAlarmManager.ScheduledAlarm update(String packageName, long millis) throws Exception {
        // Number of queries before this broadcast, used below to tell whether the broadcast sent a
        // request.
        int requests = webinsert.server.queries.size();
        // The manifest's filter (action and package scheme) picks the receiver, which gets the
        // broadcast in a new instance as on Android (Robolectric's own registration ignores the
        // scheme and keeps one instance).
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + packageName));
        // Takes the first receiver the manifest's filter matches; an empty result would throw
        // here.
        ResolveInfo receiver = context.getPackageManager().queryBroadcastReceivers(replaced, 0).get(0);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getConstructor().newInstance()).onReceive(context, replaced);
        // Returns once an alarm is pending, or after millis, so a case without an alarm costs the
        // full wait.
        Wait.until(() -> shadowOf(alarmManager).peekNextScheduledAlarm() != null, millis);
        // When a request went out, the extra 300 ms lets the app finish handling the answer before
        // the result is read.
        if (webinsert.server.queries.size() > requests) {
            Wait.until(() -> false, 300);
        }
        // Unlike the peek above, getNextScheduledAlarm removes the alarm it returns, so each
        // update call sees only its own alarm.
        return shadowOf(alarmManager).getNextScheduledAlarm();
    }

    @Test
    public void updateAsksForTheNoticeAndShowsItAtTheAlarm() throws Exception {
        // A key the app doesn't read ("id") is skipped.
        Files.writeString(webinsert.notice, "{\"delay\": 3600, \"id\": [12], \"time\": \"00:00:00\", \"title\": \"New radar\", \"text\": \"Rain at a glance\"}");
        // The stored previous version, expected as prev in the query.
        new UpdateDao(context).setCurrentVersion("3.23.3.20");
        // Taken before the broadcast so that the expected time counts from the start of the delay.
        long before = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = update("com.ixdalio.meteo", 5000);

        assertEquals("cmd=getappnotif&app=com.ixdalio.meteo&lang=en&v=3.23.4.21&prev=3.23.3.20", webinsert.server.queries.get(0));
        // An hour from now, then the next midnight.
        java.util.Calendar expected = java.util.Calendar.getInstance();
        expected.setTimeInMillis(before + 3600 * 1000L);
        // Worked through: a delay of 3600 s is added, the clock is set to 00:00:00, then one day
        // is added. A start at 14:20 gives 00:00 the next day. A start at 23:30 first becomes
        // 00:30 the next day, so it gives midnight one day later still.
        expected.set(java.util.Calendar.HOUR_OF_DAY, 0);
        expected.set(java.util.Calendar.MINUTE, 0);
        expected.set(java.util.Calendar.SECOND, 0);
        expected.add(java.util.Calendar.DAY_OF_MONTH, 1);
        assertEquals(AlarmManager.RTC, alarm.type);
        // The 5 s tolerance covers the time the broadcast and server round trip took after before
        // was taken.
        assertTrue(Math.abs(alarm.triggerAtTime - expected.getTimeInMillis()) < 5000);

        // Fires the alarm's PendingIntent as AlarmManager would at the trigger time.
        alarm.operation.send();
        Wait.until(() -> false, 100);
        // The notice is expected under notification id 1.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("New radar", shadowOf(notification).getContentTitle());
        assertEquals("Rain at a glance", shadowOf(notification).getContentText());
        // Reads the intent saved in the notification's PendingIntent; tapping the notification
        // opens the splash screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashscreenActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void noAlarmForAnotherPackageAnExpiredOrIncompleteNoticeOrNoServer() throws Exception {
        Files.writeString(webinsert.notice, "{\"delay\": 60, \"title\": \"T\", \"text\": \"X\"}");
        // For another package's update, the receiver sends no request at all.
        assertNull(update("com.other.app", 1000));
        assertEquals(0, webinsert.server.queries.size());

        Files.writeString(webinsert.notice, "{\"delay\": 60, \"expiration\": \"2020-01-01 00:00:00\", \"title\": \"T\", \"text\": \"X\"}");
        // An expiration in the past: the notice is fetched, which makes one query, but no alarm is
        // set.
        assertNull(update("com.ixdalio.meteo", 2000));
        assertEquals(1, webinsert.server.queries.size());

        Files.writeString(webinsert.notice, "{\"delay\": 60, \"text\": \"X\"}");
        // A notice with no title sets no alarm either.
        assertNull(update("com.ixdalio.meteo", 2000));
        assertEquals(2, webinsert.server.queries.size());

        webinsert.server.stop();
        // With the server stopped the request fails, and update still ends with no alarm rather
        // than an exception.
        assertNull(update("com.ixdalio.meteo", 2000));
    }
}
