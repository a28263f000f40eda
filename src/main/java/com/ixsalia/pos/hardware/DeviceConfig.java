package com.ixsalia.pos.hardware;

/**
 * Build settings of this device build: the cloud account that the object store and the pay
 * notices' message queue are reached with (no real account is built in: the keys are placeholders,
 * as the object store uploader's, until a build supplies them), and the build's version type
 * (which edition of the app this is).
 */
public final class DeviceConfig {
    public static final String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
    public static final String ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";
    public static final String ACCOUNT_ID = "";
    public static final String REGION_ID = "";
    public static final String SECURITY_TOKEN = "";

    /** The standard edition. */
    static final int VERSION_TYPE = 1;

    private DeviceConfig() {
    }

    public static int getVersionType() {
        return VERSION_TYPE;
    }
}
