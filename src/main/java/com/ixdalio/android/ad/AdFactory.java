package com.ixdalio.android.ad;

import android.content.Context;
import android.webkit.CookieManager;

public class AdFactory {

    public static boolean LOG = false;

    /** Ad requests ask for test ads. */
    public static boolean TEST_ADS = false;

    /**
     * Whether the ads' web views keep cookies.
     */
    public static void setUseCookies(Context context, boolean useCookies) {
        CookieManager.getInstance().setAcceptCookie(useCookies);
    }
}
