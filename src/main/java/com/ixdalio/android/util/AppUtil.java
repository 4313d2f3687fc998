/*
 * Static helpers about the device and the app: spotting an emulator from build properties,
 * matching the Android ID against a resource list, switching the locale, building a view intent
 * and reading the version name.
 */
package com.ixdalio.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.ixdalio.android.R;

import java.util.Arrays;
import java.util.Locale;

public class AppUtil {

    public static boolean isEmulator(Context context) {
        // A single match of any of these build-property patterns is enough.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.startsWith("sdk");
    }

    /**
     * The maker's own test devices, listed by Android ID.
     */
    public static boolean isIdmobileDevice(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The ID must exactly equal one entry of the string-array resource.
        return Arrays.asList(context.getResources().getStringArray(R.array.idmobile_devices)).contains(androidId);
    }

    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // Sets both the JVM default locale and the resources' configuration, so formatting and
        // string lookups both use the language.
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public static Intent getUrlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Null when the package manager does not find this app's own package.
            return null;
        }
    }
}
