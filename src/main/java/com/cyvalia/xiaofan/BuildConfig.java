package com.cyvalia.xiaofan;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.cyvalia.xiaofan";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 90;

  public static final String VERSION_NAME = "1.22.01";

  public static final int versionDate = 20260922;
}
