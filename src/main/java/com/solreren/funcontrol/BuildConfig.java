package com.solreren.funcontrol;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.solreren.funcontrol";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jmgo_tencent";
  public static final int VERSION_CODE = 503003;
  public static final String VERSION_NAME = "5.0.3.003";
}
