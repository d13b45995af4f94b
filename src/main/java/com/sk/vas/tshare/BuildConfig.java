package com.sk.vas.tshare;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sk.vas.tshare";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 41200;
  public static final String VERSION_NAME = "4.12";
}
