package com.ixdalio.meteocommon.util;

import android.content.Context;

import com.ixdalio.meteocommon.R;

public class MeteoUtil {

    /**
     * The language of the texts the app shows.
     */
    public static String getLanguage(Context context) {
        return context.getString(R.string.language);
    }
}
