package com.soldevel.common;

public final class BuildConfig{
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.soldevel.common";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "brand";
    public static final int VERSION_CODE = 100;
    public static final String VERSION_NAME = "1.0.0";
    public static final boolean COMMON_DEBUG = false;
}
