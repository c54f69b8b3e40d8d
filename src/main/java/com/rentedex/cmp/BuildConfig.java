package com.rentedex.cmp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.rentedex.cmp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "arm64";
  public static final int VERSION_CODE = 453;
  public static final String VERSION_NAME = "4.5.3";
  public static final String BUILD_CHANNEL = "M3";
}
