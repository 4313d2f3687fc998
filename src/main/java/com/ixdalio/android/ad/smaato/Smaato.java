/*
 * Holds the publisher id shared by the Smaato banner and interstitial classes and maps size
 * strings to the SDK's banner dimensions.
 */
package com.ixdalio.android.ad.smaato;

import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.smaato.soma.AdDimension;

public class Smaato {

    /**
     * Null until setPublisherId is called; both ad classes throw IllegalStateException when
     * constructed before that.
     */
    static Long PUBLISHER_ID;

    public static void setPublisherId(long publisherId) {
        PUBLISHER_ID = publisherId;
    }

    /**
     * Accepts only the four exact "WxH" strings below; any other size is logged and yields null,
     * and a null value throws NullPointerException.
     */
    public static AdDimension parseAdDimension(String value) {
        if (value.equals("320x50")) {
            return AdDimension.DEFAULT;
        }
        if (value.equals("728x90")) {
            return AdDimension.LEADERBOARD;
        }
        if (value.equals("300x250")) {
            return AdDimension.MEDIUMRECTANGLE;
        }
        if (value.equals("120x600")) {
            return AdDimension.SKYSCRAPER;
        }
        if (AdFactory.LOG)
            Log.e("IDMOBILE", "Smaato.parseAdDimension: cannot parse AdDimension, size=" + value);
        return null;
    }

}
