package com.zaldavio.dev;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zaldavio.fureens";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fure";
  public static final int VERSION_CODE = 80;
  public static final String VERSION_NAME = "3.2.2";
}
