package com.ixdalio;

import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowLog;

/**
 * What the app showed and logged.
 */
public class Screen {

    /** How many lines of the app's log (tag IDMOBILE) contain the text. */
    public static long logged(String text) {
        return ShadowLog.getLogsForTag("IDMOBILE").stream().filter(item -> item.msg.contains(text)).count();
    }

    /** The first view of the type in the tree, depth first; null when there is none. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
