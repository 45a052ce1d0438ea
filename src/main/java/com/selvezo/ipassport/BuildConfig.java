package com.selvezo.ipassport;

/**
 * The build constants an Android build generates; they match src/main/AndroidManifest.xml.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.selvezo.ipassport";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
