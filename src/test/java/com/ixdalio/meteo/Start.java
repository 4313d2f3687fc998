/*
 * Drives the app one activity at a time. run() builds each activity from an intent and advances
 * the main looper and real time in 100 ms steps until that activity starts another. It then prints
 * what the screen shows and follows the started intent. A lifecycle-callback proxy also prints
 * each screen right after onCreate. Both paths go through printLogs, which shares the printedLogs
 * counter so each log entry is printed once.
 */
package com.ixdalio.meteo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixdalio.android.util.NetworkUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

/**
 * The start, not a test: runs the app under Robolectric as Android would, from the manifest's
 * application and launcher activity on, following each activity of the app that it starts. It
 * prints the app's log (tag IDMOBILE) and the visible texts of each screen it reaches.
 * -Dwebinsert=http://127.0.0.1:PORT points the app at the replacement webinsert server.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Index of the next IDMOBILE log entry to print. It only grows, so each entry prints once,
     * whether printLogs runs from the lifecycle proxy or from the wait loop.
     */
    private int printedLogs = 0;

    public static void main(String[] args) {
        // Runs only run() through JUnit so that RobolectricTestRunner sets up the Android
        // environment it needs; a plain call from main would have no such environment.
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status is 0 only when run finished without failure, otherwise 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String server = System.getProperty("webinsert");
        if (server != null && !server.isEmpty()) {
            // A missing or empty property leaves the app's own server address unchanged. This is
            // set before any activity is built, so the first screen already uses it.
            NetworkUtil.WEBINSERT_SERVER = server;
        }
        Context application = RuntimeEnvironment.getApplication();
        // Each screen as its onCreate leaves it, before the work it posted runs.
        ((Application) application).registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    // The callbacks object is a dynamic proxy, so only this one method needs
                    // handling; every other callback returns null, which fits their void return
                    // type.
                    if (method.getName().equals("onActivityPostCreated")) {
                        printLogs();
                        // args[0] is the activity being created; its content view holds the layout
                        // that onCreate set.
                        printTexts(((Activity) args[0]).findViewById(android.R.id.content));
                        System.out.println("--");
                    }
                    return null;
                }));
        // Starts from the manifest's launcher intent; the loop replaces it with each explicit
        // intent an activity starts and stops on null.
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        while (intent != null) {
            System.out.println("== " + intent.getComponent().getShortClassName());
            // setup() drives the activity through create to resume, so the proxy has already
            // printed its fresh screen before this returns.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Lets the app's background work, timers and posted work run, until it moves on.
            Intent next = null;
            // At most 70 rounds of 100 ms, about 7 seconds per screen, stopping early at the first
            // activity this one starts.
            for (int i = 0; i < 70 && next == null; i++) {
                // idleFor advances the paused main looper's clock and runs whatever falls due, so
                // timers and posted work fire; the sleep gives background threads real time to
                // finish and post back.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                printLogs();
                // getNextStartedActivity consumes the intent it returns, so each started activity
                // is seen once.
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Printed after the wait, so the output includes texts filled in after onCreate.
            printScreen(activity);
            // An intent with no component names no activity class to build, so it is only printed
            // and the walk ends.
            if (next != null && next.getComponent() == null) {
                System.out.println("opens: " + next);
                next = null;
            }
            intent = next;
        }
    }

    /**
     * getLogsForTag returns every entry for the tag so far, so the loop prints only those added
     * since the last call.
     */
    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IDMOBILE");
        for (; printedLogs < logs.size(); printedLogs++) {
            System.out.println("log: " + logs.get(printedLogs).msg);
        }
    }

    private void printScreen(Activity activity) {
        // The title is printed only when an action bar is showing it.
        if (activity.getActionBar() != null && activity.getActionBar().isShowing()) {
            System.out.println("title: " + activity.getTitle());
        }
        printTexts(activity.findViewById(android.R.id.content));
        // The options menu Robolectric recorded for the activity; it is null when none was
        // created.
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        // This is the latest dialog of the whole run, so it may come from an earlier screen; it is
        // printed only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Depth-first walk that prints texts in layout order; a view that isn't VISIBLE hides its
     * whole subtree.
     */
    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped. Button extends TextView, so it is labelled separately here.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof android.widget.Button ? "button: " : "text: ") + ((TextView) view).getText());
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadData() != null) {
            // Strips tags from the HTML last given to loadData and collapses whitespace, so
            // "<p>Rain\n  today</p>" prints as "Rain today".
            System.out.println("text: " + shadowOf((WebView) view).getLastLoadData().data.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim());
        } else if (view instanceof ViewGroup) {
            // A WebView with no loaded data is also a ViewGroup, so it falls through to here and
            // its children are walked.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
