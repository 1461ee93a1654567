package com.lorvinor.connect;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean ENABLE_LOG = DEBUG;
  public static final String LIBRARY_PACKAGE_NAME = "com.lorvinor.connect";
  public static final String BUILD_TYPE = "release";
}
