package com.gardevel.msbooks;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gardevel.msbooks";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "17.1";
  public static final int VERSION_CODE = 17;
}
