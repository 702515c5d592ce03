package ru.prinelin.lkivvodokanalkotlin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.prinelin.lkivvodokanalkotlin";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20513;
  public static final String VERSION_NAME = "2.5.13";
}
