package com.dravitra.larkapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ChinaUnicom.YanFei.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "enableAutoUpdateMassDomain";
  public static final int VERSION_CODE = 20200403;
  public static final String VERSION_NAME = "1.0.0";
  public static final String FLAVOR_larkcore_domain = "massDomain";
  public static final String FLAVOR_auto_update = "enableAutoUpdate";
  public static final String GIT_COMMIT_ID = "e29088a";
  public static final boolean SUPPORT_AUTO_UPDATE_FEATURE = true;
  public static final String kHeAppKey = "YOUR_HE_APP_KEY";
}
