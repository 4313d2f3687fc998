package com.ixdalio.android.util;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

public class ViewUtil {

    /**
     * Lets the content go behind the system bars where the API allows it; applyWindowInsets keeps
     * it clear of them.
     */
    public static void setDecorFitsSystemWindowsAndBars(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        }
    }

    /**
     * Pads the view by the system bars' insets.
     */
    public static void applyWindowInsets(View view) {
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
                    v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                } else {
                    v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                            insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                }
                return insets;
            }
        });
    }
}
