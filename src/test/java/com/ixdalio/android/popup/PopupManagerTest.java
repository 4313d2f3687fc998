/*
 * Drives PopupManager against the local webinsert server of WebinsertRule: each test writes the
 * popups file, loads it through the manager's background task and runs the main looper until the
 * TaskListener reports. The loaded list then answers which popup a start count gets and whether it
 * shows, while counts and last times are kept per popup type.
 */
package com.ixdalio.android.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ixdalio.Wait;
import com.ixdalio.WebinsertRule;
import com.ixdalio.android.TaskListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {

    @Rule
    public WebinsertRule webinsert = new WebinsertRule();

    private Activity activity;
    /**
     * Last outcome the listener reported; reset to null before each wait so that a stale value
     * can't satisfy Wait.until.
     */
    private String outcome;

    private final TaskListener listener = new TaskListener() {
        @Override
        public void onSucceed(Object result) {
            outcome = "succeed";
        }

        @Override
        public void onCancelled() {
            outcome = "cancelled";
        }

        @Override
        public void onFailed(Object error) {
            outcome = "failed";
        }
    };

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Loads the JSON and asserts that the load both started and succeeded within three seconds, so
     * callers get a filled manager.
     */
    private PopupManager loaded(String json) throws Exception {
        Files.writeString(webinsert.popups, json);
        PopupManager manager = new PopupManager(activity, 0, "en", false);
        outcome = null;
        assertTrue(manager.load(false, listener));
        assertTrue(Wait.until(() -> outcome != null, 3000));
        assertEquals("succeed", outcome);
        return manager;
    }

    @Test
    public void startPopupRepeatAndIntervalDecideWhatShows() throws Exception {
        PopupManager manager = loaded("[{\"type\":1,\"start\":2,\"repeat\":3,\"interval\":0},"
                + "{\"type\":2,\"start\":6,\"repeat\":0,\"interval\":0},{\"type\":3,\"start\":1,\"repeat\":1,\"interval\":3600}]");
        // Trace: count 1 leaves only type 3 (start 1); at 5, type 1 (start 2) beats it; at 9, type
        // 2 (start 6) wins, so the largest start not above the count is chosen.
        assertEquals(3, manager.getStartPopup(1).getType());
        assertEquals(1, manager.getStartPopup(5).getType());
        assertEquals(2, manager.getStartPopup(9).getType());

        Popup every3 = manager.getStartPopup(2);
        // Repeat 3 from start 2 shows at 2 and 5 but not at 4, and never before the start.
        assertTrue(manager.shouldPopupAtStart(every3, 2));
        assertFalse(manager.shouldPopupAtStart(every3, 4));
        assertTrue(manager.shouldPopupAtStart(every3, 5));
        assertFalse(manager.shouldPopupAtStart(every3, 1));
        Popup once = manager.getStartPopup(6);
        // Repeat 0 shows only at the start count itself.
        assertTrue(manager.shouldPopupAtStart(once, 6));
        assertFalse(manager.shouldPopupAtStart(once, 7));
        assertFalse(manager.shouldPopupAtStart(null, 1));

        Popup hourly = manager.getStartPopup(1);
        // The 3600 interval blocks the popup once updateLastPopupTime(3) has just recorded its
        // type, even though count 2 fits its repeat of 1.
        assertTrue(manager.shouldPopupAtStart(hourly, 1));
        manager.updateLastPopupTime(3);
        assertFalse(manager.shouldPopupAtStart(hourly, 2));

        // Counts are kept per type, and each call returns the new count.
        assertEquals(1, manager.incrementPopupCount(1));
        assertEquals(2, manager.incrementPopupCount(1));
        assertEquals(1, manager.incrementPopupCount(2));
        assertNull(loaded("[]").getStartPopup(1));
    }

    @Test
    public void loadFailsOnABadAnswerIsCancelledByAbortAndDoesNotStartTwiceOrOffline() throws Exception {
        // Unparseable content makes the task fail rather than succeed with an empty list.
        Files.writeString(webinsert.popups, "not json");
        PopupManager manager = new PopupManager(activity, 0, "en", false);
        assertTrue(manager.load(false, listener));
        // A second load while one is running is refused with false.
        assertFalse(manager.load(true, listener));
        assertTrue(Wait.until(() -> outcome != null, 3000));
        assertEquals("failed", outcome);

        outcome = null;
        assertTrue(manager.load(false, listener));
        // Aborting a running load reports onCancelled instead of a result.
        manager.abort();
        assertTrue(Wait.until(() -> outcome != null, 3000));
        assertEquals("cancelled", outcome);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the load does not start at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(new PopupManager(activity, 0, "en", false).load(false, listener));
    }
}
