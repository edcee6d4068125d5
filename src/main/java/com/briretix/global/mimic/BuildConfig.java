package com.briretix.global.mimic;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.briretix.global.mimic";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "5500001";
    public static final int VERSION_CODE = 14;
    public static final String VERSION_NAME = "1.5.0";
    public static final String MIMIC_COUNTRY = "id";
    public static final String MIMIC_NAME = "mimic";
    public static final String MIMIC_OSYS = "android";
    public static final String MIMIC_SOURCE = "phone";
    public static final boolean SERVER_ENV = false;
    public static final String SERVER_VERSION = "1.0";
    public static final boolean LOG_DEBUG = false;
}
