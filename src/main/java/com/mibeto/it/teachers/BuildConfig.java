package com.mibeto.it.teachers;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mibeto.it.teachers";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sudatelLive";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "3.2.1";
  public static final String BASE_URL = "https://203.0.113.10:2979/myschool_connect/teachers/";
}
