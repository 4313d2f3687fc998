/*
 * Shows the privacy texts in one scrollable TextView built in code: the location and device titles
 * and texts, each filled in with the app's name and separated by blank lines.
 */
package com.ixdalio.meteocommon;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdalio.android.util.ViewUtil;

/**
 * The privacy details: what the app does with the location and the device's identifiers.
 */
public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appName = getString(R.string.app_name);
        TextView text = new TextView(this);
        // The dimension is read in pixels, so the size is set with COMPLEX_UNIT_PX to keep it from
        // being scaled twice.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.privacy_text));
        text.setText(getString(R.string.privacy_location_title, appName) + "\n\n"
                + getString(R.string.privacy_location_text, appName) + "\n\n"
                + getString(R.string.privacy_device_title, appName) + "\n\n"
                + getString(R.string.privacy_device_text, appName));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
        // The insets go on the ScrollView, padding it clear of the system bars.
        ViewUtil.applyWindowInsets(scrollView);
    }
}
