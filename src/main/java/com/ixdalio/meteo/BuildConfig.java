package com.ixdalio.meteo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixdalio.worldmeteo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "worldAapi21Google";
  public static final int VERSION_CODE = 1185;
  public static final String VERSION_NAME = "3.23.4.21";
  public static final int STORE = 0;
  public static final String FLAVOR_aapi = "aapi21";
  public static final String FLAVOR_store = "google";
  public static final String FLAVOR_country = "world";
}
