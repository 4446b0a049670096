package top.alteria.composeentity;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE_NAME = "top.alteria.composeentity";
    public static final String CE_VERSION = "2.0.53";
}
