package com.soldevel.network;

public final class BuildConfig {

    /**
     * Whether or not the code should have debug logging/behavior enabled.
     */
    public static final boolean DEBUG = false;

    /**
     * Whether or not the code should open network debug behavior.
     */
    public static final boolean NET_DEBUG = DEBUG || false;

    /**
     * The API URL for Network
     */
    public static final String API_URL = "https://suite-app.vendor.example/api/";

    /**
     * The Checking APP Upgrade URL
     */
    public static final String APP_UPGRADE_URL = "https://api.partner.example/";

    /**
     * The Single Sign-On URL
     */
    public static final String SSO_URL = "https://sso.partner.example/";

    /**
     * The Login URL
     */
    public static final String LOGIN_URL = "https://suite-app.vendor.example/api/";

    /**
     * The Connect Timeout
     */
    public static final int CONNECT_TIMEOUT = 10;

    /**
     * The Read Timeout
     */
    public static final int READ_TIMEOUT = 15;

    /**
     * The Write Timeout
     */
    public static final int WRITE_TIMEOUT = 15;

    /**
     * The Http Cache File Name
     */
    public static final String HTTP_CACHE_FILE_NAME = "http_cache";

    /**
     * The Http Cache Size：100M
     */
    public static final int HTTP_CACHE_SIZE = 100 * 1024 * 1024;

    /**
     * The Http Cache Alive key
     */
    public static final String CACHE_ALIVE = "http_cache_alive";

    /**
     * Whether or not failed network requests should be retried
     */
    public static final boolean IS_RETRY = true;

    /**
     * The product version code
     */
    public static final int VERSION_CODE = 100;

    /**
     * The product version name
     */
    public static final String VERSION_NAME = "1.0.0";

    /**
     * The Icon URL
     */
    public static final String ICON_URL = "https://oss.vendor.example/";

    /**
     * "applicationId": "com.soldevel.network"
     */
    public static final String APPLICATION_ID = "com.soldevel.network";
    /**
     * "buildType": "release"
     */
    public static final String BUILD_TYPE = "release";
    /**
     * "flavor": "brand"
     */
    public static final String FLAVOR = "brand";
}
