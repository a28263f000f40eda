package app.base.session;

/**
 * The session of this till with the server that the data download after the shop's pay setup
 * starts from (OnlinePaySubmitInfoActivity): its device, server, shop and user. Kept for the
 * process.
 */
public final class SessionConfig {

    private static volatile String deviceId;
    private static volatile String serverUrl;
    private static volatile String shopId;
    private static volatile String userName;

    private SessionConfig() {
    }

    public static void setDeviceId(String value) {
        deviceId = value;
    }

    public static void setServerUrl(String value) {
        serverUrl = value;
    }

    public static void setShopId(String value) {
        shopId = value;
    }

    public static void setUserName(String value) {
        userName = value;
    }
}
