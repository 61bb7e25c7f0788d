package net.garrimex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "net.garrimex";
  public static final String BUILD_TYPE = "release";
  public static final int SDK_PLATFORM = 2;
  public static final String SDK_VERSION = "6.2.1";
}
