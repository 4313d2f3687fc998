package com.ixdalio.meteocommon;

public class Config {

    /** The weather server of this app; each app sets its own. */
    public static String METEO_HOSTNAME = null;

    /** Non-null overrides the stored paid state. */
    public static Boolean FORCE_PAID = null;

    /** The country of a country app; null for the world app. */
    public static String COUNTRY_ISO2 = null;
}
