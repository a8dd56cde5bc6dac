package com.allevex.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.hzwc.lingjing";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 12;

  public static final String VERSION_NAME = "2.1.0";

  public static final String OFFICIAL_SERVER_URL = System.getProperty("allevex.officialServerUrl", "https://web.service.example");
}
