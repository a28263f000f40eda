/*
 * Reads and writes the till's key-value settings in two SharedPreferences files opened through the
 * application context: pos_preferences for nearly every value and settings for the push client id
 * alone. Each getter returns the stored value, or a fixed default when the key is absent, and each
 * setter edits one or a few keys and then calls apply, which updates the in-memory values at once
 * and writes the file in the background. Many methods are alternate names that delegate to a
 * shared getter or setter, so several names read or write one key. Some keys are built per item by
 * joining a prefix and an id. A static push callback is shared by every instance for the life of
 * the process.
 */
package com.ixsalia.db.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsalia.util.getui.GetuiManager;

import java.util.Map;

/**
 * The signed-in user's, the shop's and this device's stored values (account, login, takeaway
 * order snapshots, selections on screens).
 */
public class IxsaliaPreferenceManager {
    /**
     * Name of the main preferences file; every instance of this class opens the same file, so
     * values written through one instance are seen by the others.
     */
    public static final String FILE = "pos_preferences";
    /**
     * Protected so that subclasses can read and write the same file directly.
     */
    protected final SharedPreferences prefs;
    /** The "settings" file, where the GeTui service keeps the client id it is given. */
    private final SharedPreferences settings;
    /** Told of server messages that a push service delivers; kept for the process, not stored. */
    private static GetuiManager pushCallback;

    public IxsaliaPreferenceManager(Context context) {
        // Opening through the application context keeps this object from holding on to an Activity
        // passed in; MODE_PRIVATE makes the file readable only by this app.
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        // A second, separate file: keys here are invisible to contains, getAll and edit, which all
        // work on prefs.
        settings = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public GetuiManager getPushCallback() { return pushCallback; }
    /**
     * Writes a static field, so setting the callback through any instance replaces it for all
     * instances; it is lost when the process ends.
     */
    public void setPushCallback(GetuiManager callback) { pushCallback = callback; }

    /** Whether the screens must reload their data (set after a sync or a data change). */
    public void setNeedRefresh(boolean v) { prefs.edit().putBoolean("needRefresh", v).apply(); }

    /** The server's domains as last fetched (JSON), and whether the pre-release ones are used. */
    public String getDomainJson() { return prefs.getString("domainJson", ""); }
    /**
     * Stored as raw JSON text; getDomainJson returns an empty string until one has been stored.
     */
    public void setDomainJson(String v) { prefs.edit().putString("domainJson", v).apply(); }
    /**
     * Reads false when the key was never written.
     */
    public boolean isUsePreDomain() { return prefs.getBoolean("usePreDomain", false); }
    /** 1: the production servers. */
    /** How the till reaches the server: 1 or 2 as the network settings stored it, else the default. */
    public int getConnectionMode() { return prefs.getInt("connectionMode", 0); }
    /**
     * Returns 1 when no server type has been stored.
     */
    public int getServerType() { return prefs.getInt("serverType", 1); }
    /**
     * Alias of getUserName; both read the userName key.
     */
    public String getUsername() { return getUserName(); }
    /**
     * Alias of getShopId; both read the shopId key.
     */
    public String getShopID() { return getShopId(); }
    /** The shop whose queued sync messages this device sends. */
    public String getMessageQueryScope() { return getShopId(); }
    /** Set while the server can't be reached; the queued changes wait. */
    public void setOfflineMode(boolean v) { prefs.edit().putBoolean("offlineMode", v).apply(); }
    /**
     * Returns 0 until a sync mode is stored.
     */
    public int getSyncMode() { return prefs.getInt("syncMode", 0); }
    /** Whether sync follows the edition (edition two syncs) rather than the shop's stored flag. */
    public boolean useEditionSyncFlag() { return prefs.getBoolean("editionSyncFlag", false); }
    /**
     * isShowName2 is an alias of this method and reads the same key.
     */
    public boolean isShowSecondName() { return prefs.getBoolean("showSecondName", false); }
    /**
     * Reads false when the key was never written.
     */
    public boolean useSpareField5ForSorting() { return prefs.getBoolean("sortBySpareField5", false); }
    /** The product type that new products get. */
    public String getDefaultTypeId() { return prefs.getString("defaultTypeId", ""); }
    /** The shop's folder under the app's storage folder (logs); named by the shop unless stored. */
    public String getStorageFolder() { return prefs.getString("storageFolder", getShopId()); }
    /** The folder that holds the backup folder: the app's external files, or without them its files. */
    public String getStoragePath() {
        // getExternalFilesDir returns null when shared storage is not available; in that case the
        // app's internal files folder is used instead.
        java.io.File dir = com.ixsalia.db.ConfigStore.appContext().getExternalFilesDir(null);
        // Either way the result is an absolute path string.
        return (dir != null ? dir : com.ixsalia.db.ConfigStore.appContext().getFilesDir()).getAbsolutePath();
    }
    /** Backups on the server are kept under the shop's id. */
    public String getBackupId() { return getShopId(); }
    /** The automatic backup of the database, and its interval in hours. */
    public boolean isAutoBackupEnabled() { return prefs.getBoolean("autoBackupEnabled", false); }
    /**
     * Returns 24 when no interval has been stored.
     */
    public int getAutoBackupInterval() { return prefs.getInt("autoBackupInterval", 24); }
    /** Whether the store's marketing opens the online promotion list rather than the local one. */
    public boolean isNewPromotionEnabled() { return prefs.getBoolean("newPromotionEnabled", false); }
    /**
     * Joins the shop id and the device id with an underscore, so shop 12 on device A7 gives 12_A7;
     * with neither stored, the result is just an underscore.
     */
    public String getLogFilePrefix() { return getShopId() + "_" + getDeviceId(); }
    public String getCompanyId() { return prefs.getString("companyId", ""); }
    public String getAreaId() { return prefs.getString("areaId", ""); }
    /**
     * Returns 0 when no warehouse has been stored.
     */
    public long getWarehouseId() { return prefs.getLong("warehouseId", 0); }

    /** Whether the pay type (1 Alipay, 2 WeChat, 3 UnionPay, 4 digital) is on for the channel: not blocked by the server. */
    public boolean isPayTypeEnabled(int payType, int channel) { return !prefs.getBoolean("payTypeBlocked_" + payType + "_" + channel, false); }
    /**
     * Key layout payTypeBlocked_<payType>_<channel>. The channel is a long here and an int in
     * isPayTypeEnabled, but both print the same digits, so setPayTypeFlag(2, 5, true) writes
     * payTypeBlocked_2_5 and isPayTypeEnabled(2, 5) then returns false; an absent key counts as
     * enabled.
     */
    public void setPayTypeFlag(int payType, long channel, boolean blocked) { prefs.edit().putBoolean("payTypeBlocked_" + payType + "_" + channel, blocked).apply(); }
    /**
     * Writes the key that getNewOrderCount reads back.
     */
    public void setNewOpenTableOrderCount(long v) { prefs.edit().putLong("newOpenTableOrderCount", v).apply(); }
    public boolean isDualScreenAdvertClosed() { return prefs.getBoolean("dualScreenAdvertClosed", false); }
    public boolean isTrackUploadEnabled() { return prefs.getBoolean("trackUploadEnabled", false); }
    public String getSkinId() { return prefs.getString("skinId", ""); }
    /** 2: portrait. */
    public int getOrientationMode() { return prefs.getInt("orientationMode", 0); }

    // Switches the server's debug commands turn on and off.
    public void setHttpLogEnabled(boolean v) { prefs.edit().putBoolean("httpLogEnabled", v).apply(); }
    /**
     * Each of these switches writes its own boolean key with apply; of them only timeIntervalDebug
     * has a getter in this class.
     */
    public void setDebugModeEnabled(boolean v) { prefs.edit().putBoolean("debugModeEnabled", v).apply(); }
    public void setAppDebugEnabled(boolean v) { prefs.edit().putBoolean("appDebugEnabled", v).apply(); }
    /**
     * Reads false until setTimeIntervalDebug stores true.
     */
    public boolean isTimeIntervalDebug() { return prefs.getBoolean("timeIntervalDebug", false); }
    public void setTimeIntervalDebug(boolean v) { prefs.edit().putBoolean("timeIntervalDebug", v).apply(); }
    public void setScaleTestEnabled(boolean v) { prefs.edit().putBoolean("scaleTestEnabled", v).apply(); }
    public void setRemoteFeatureEnabled(boolean v) { prefs.edit().putBoolean("remoteFeatureEnabled", v).apply(); }
    /** Stores whether the pay type of that account id shows on the till's pay list. */
    private void setPayTypeSelected(long accountId, boolean v) { prefs.edit().putBoolean("payTypeSelected_" + accountId, v).apply(); }
    /**
     * Reads false until the matching setter stores a value for that account id.
     */
    public boolean isPayTypeSelected(long accountId) { return prefs.getBoolean("payTypeSelected_" + accountId, false); }
    /**
     * Each fixed-id wrapper writes payTypeSelected_ followed by the id in its name, so
     * setPayType10008Selected(true) stores payTypeSelected_10008, which isPayTypeSelected(10008)
     * then returns as true.
     */
    public void setPayType10008Selected(boolean v) { setPayTypeSelected(10008, v); }
    public void setPayType10010Selected(boolean v) { setPayTypeSelected(10010, v); }
    public void setPayType10011Selected(boolean v) { setPayTypeSelected(10011, v); }
    public void setPayType10017Selected(boolean v) { setPayTypeSelected(10017, v); }
    public void setPayType10018Selected(boolean v) { setPayTypeSelected(10018, v); }
    public void setPayType10019Selected(boolean v) { setPayTypeSelected(10019, v); }
    public void setPayType10020Selected(boolean v) { setPayTypeSelected(10020, v); }
    public void setPayType10021Selected(boolean v) { setPayTypeSelected(10021, v); }
    /**
     * Unlike most flags here this one defaults to true, so it holds until set to false; the Alipay
     * pair below works the same way.
     */
    public boolean isWechatPayShownOnPosMain() { return prefs.getBoolean("wechatPayOnPosMain", true); }
    public void setWechatPayShownOnPosMain(boolean v) { prefs.edit().putBoolean("wechatPayOnPosMain", v).apply(); }
    public boolean isAlipayShownOnPosMain() { return prefs.getBoolean("alipayOnPosMain", true); }
    public void setAlipayShownOnPosMain(boolean v) { prefs.edit().putBoolean("alipayOnPosMain", v).apply(); }
    /**
     * Returns 0 until a pay mode is stored.
     */
    public int getPayMode() { return prefs.getInt("payMode", 0); }
    /**
     * These three flags read false until written.
     */
    public boolean getInit() { return prefs.getBoolean("init", false); }
    public boolean getLoadX5() { return prefs.getBoolean("loadX5", false); }
    public boolean getLoadX5Success() { return prefs.getBoolean("loadX5Success", false); }

    /** Values are written as they are set: nothing stays open. */
    public void close() {
    }

    /**
     * Checks the main file only; the client id kept in the settings file is never found here.
     */
    public boolean contains(String key) { return prefs.contains(key); }
    /**
     * Returns a new editor each call; its changes take effect only once the caller calls apply or
     * commit on it.
     */
    public SharedPreferences.Editor edit() { return prefs.edit(); }
    /**
     * Returns every entry of the main file; callers should read the map and not change it.
     */
    public Map<String, ?> getAll() { return prefs.getAll(); }
    /**
     * Generic read for keys that have no named accessor.
     */
    public boolean getBoolean(String key, boolean def) { return prefs.getBoolean(key, def); }

    /**
     * Alias of getUserId.
     */
    public String getUserID() { return getUserId(); }
    /** Prefix of the ids this device gives new records. */
    public String getIdPrefix() { return prefs.getString("idPrefix", getShopId()); }
    /**
     * Reads false until the key is written.
     */
    public boolean hasBackup() { return prefs.getBoolean("hasBackup", false); }
    /**
     * True when the stored user role equals the string 150001 or when the separate bossPermission
     * flag is true. The literal is compared first, so an empty or missing role simply fails that
     * test.
     */
    public boolean hasBossPermission() { return "150001".equals(getUserRole()) || prefs.getBoolean("bossPermission", false); }

    /** A device setting is ready once something has been stored for it. */
    public boolean isDeviceReady(String deviceSetting) { return deviceSetting != null && !deviceSetting.isEmpty(); }

    /**
     * One JSON string per platform under takeoutOrder_<platform>. An unknown platform reads as {}
     * so callers can parse the result without a null check; getTakeOutOrders walks all of these
     * keys.
     */
    public String getTakeoutOrderJson(String platform) { return prefs.getString("takeoutOrder_" + platform, "{}"); }
    /**
     * The text is stored as given, without any check that it is valid JSON.
     */
    public void setTakeoutOrderJson(String platform, String json) { prefs.edit().putString("takeoutOrder_" + platform, json).apply(); }

    /**
     * Delegates to setFeedbackUpgradeDesc, so both names write the same two keys.
     */
    public void saveFeedback(String upgradeDesc, String feedbackType) { setFeedbackUpgradeDesc(upgradeDesc, feedbackType); }
    public void setFeedbackUpgradeDesc(String upgradeDesc, String feedbackType) {
        // Both keys go through one editor and one apply, so they are stored together.
        prefs.edit().putString("feedbackUpgradeDesc", upgradeDesc).putString("feedbackType", feedbackType).apply();
    }

    public void saveAlipayAccount(String name, String account) {
        // Name and account are written through one editor, so they are stored together.
        prefs.edit().putString("alipayName", name).putString("alipayAccount", account).apply();
    }

    public void saveWalletInfo(String openBank, String userName, String bankCard, String interest) {
        // All four wallet keys are written through one editor and one apply.
        prefs.edit().putString("walletOpenBank", openBank).putString("walletUserName", userName)
                .putString("walletBankCard", bankCard).putString("walletInterest", interest).apply();
    }

    /** The mail address stored as "name@domain", split before the '@' (the domain keeps it); null when none is stored. */
    public String[] getMailAddressParts() {
        // A null default, not an empty string, tells an address that was never stored from one
        // that was.
        String mail = prefs.getString("mailAddress", null);
        // Splits at the first '@', so a@b gives ["a", "@b"]; a stored value with no '@' also
        // returns null, as if none were stored.
        return mail == null || !mail.contains("@") ? null : new String[]{mail.substring(0, mail.indexOf('@')), mail.substring(mail.indexOf('@'))};
    }
    /**
     * Stored as given; getMailAddressParts decides later whether it can be split.
     */
    public void setMailAddress(String mail) { prefs.edit().putString("mailAddress", mail).apply(); }

    public String getAlipayCheckCertification() { return prefs.getString("alipayCheckCertification", ""); }
    public void setAlipayCheckCertification(String v) { prefs.edit().putString("alipayCheckCertification", v).apply(); }
    /**
     * The order lists for each platform are kept as strings and default to empty.
     */
    public String getElemeOrders() { return prefs.getString("elemeOrders", ""); }
    public void setElemeOrders(String v) { prefs.edit().putString("elemeOrders", v).apply(); }
    public String getKoubeiOrders() { return prefs.getString("koubeiOrders", ""); }
    public void setKoubeiOrders(String v) { prefs.edit().putString("koubeiOrders", v).apply(); }
    /**
     * The login name defaults to empty until a sign-in stores it.
     */
    public String getLoginName() { return prefs.getString("loginName", ""); }
    public void setLoginName(String v) { prefs.edit().putString("loginName", v).apply(); }
    /** When the user last signed in (ms); a week later the 10-second timer closes the till for a new sign-in. */
    public long getLastLoginTime() { return prefs.getLong("lastLoginTime", 0); }
    /**
     * Defaults to empty until orders are stored.
     */
    public String getMeituanOrders() { return prefs.getString("meituanOrders", ""); }
    public void setMeituanOrders(String v) { prefs.edit().putString("meituanOrders", v).apply(); }
    /**
     * Read back in the same form it was written; getEncryptedPassword, getUserPassword and
     * cloudServiceVipQuery all return this value.
     */
    public String getPassword() { return prefs.getString("password", ""); }
    public void setPassword(String v) { prefs.edit().putString("password", v).apply(); }
    /** The takeaway orders cached per platform (takeoutOrder_*), as the main screen's alert reads them: {platform: {status: [order ids]}}. */
    public String getTakeOutOrders() {
        // The result has one entry per platform, each mapping a status to the list of order_id
        // values stored under it.
        org.json.JSONObject all = new org.json.JSONObject();
        try {
            // Scans every key of the main file and keeps only those with the takeoutOrder_ prefix,
            // so a new platform's key is picked up with no change here.
            for (String key : prefs.getAll().keySet()) {
                if (!key.startsWith("takeoutOrder_")) continue;
                // Each stored value must be an object whose members are arrays of order objects:
                // {"new":[{"order_id":"9"}]} stored for platform mt becomes {"mt":{"new":["9"]}}
                // in the result.
                org.json.JSONObject groups = new org.json.JSONObject(prefs.getString(key, "{}")), ids = new org.json.JSONObject();
                for (java.util.Iterator<String> it = groups.keys(); it.hasNext(); ) {
                    String status = it.next();
                    org.json.JSONArray items = groups.getJSONArray(status), list = new org.json.JSONArray();
                    // optString gives an empty string for an order without order_id, so each list
                    // keeps the length of the stored array.
                    for (int i = 0; i < items.length(); i++) list.put(items.getJSONObject(i).optString("order_id"));
                    ids.put(status, list);
                }
                // Drops the prefix, so the key takeoutOrder_mt is reported as mt.
                all.put(key.substring("takeoutOrder_".length()), ids);
            }
        } catch (org.json.JSONException e) {
            // A value of another shape throws at parse time or at getJSONArray and ends the loop;
            // the platforms finished before the failure stay in the result, and later ones are
            // left out.
            e.printStackTrace();
        }
        // Always returns a JSON object string, {} when nothing is cached.
        return all.toString();
    }
    /**
     * getPhone and getPhoneNumber are aliases of this getter.
     */
    public String getUserPhone() { return prefs.getString("userPhone", ""); }
    public void setUserPhone(String v) { prefs.edit().putString("userPhone", v).apply(); }
    public String getWechatCheckCertification() { return prefs.getString("wechatCheckCertification", ""); }
    public void setWechatCheckCertification(String v) { prefs.edit().putString("wechatCheckCertification", v).apply(); }
    public String getWeixinEatInOrders() { return prefs.getString("weixinEatInOrders", ""); }
    public void setWeixinEatInOrders(String v) { prefs.edit().putString("weixinEatInOrders", v).apply(); }
    /**
     * A key separate from the client id that the settings file holds.
     */
    public String getGetuiDeviceId() { return prefs.getString("getuiDeviceId", ""); }
    public void setGetuiDeviceId(String v) { prefs.edit().putString("getuiDeviceId", v).apply(); }
    /**
     * getCashierName, getAccount, getLoginAccount and dataSync all return this same value.
     */
    public String getUserName() { return prefs.getString("userName", ""); }
    public void setUserName(String v) { prefs.edit().putString("userName", v).apply(); }
    public String getAlipayAccount() { return prefs.getString("alipayAccount", ""); }
    public void setAlipayAccount(String v) { prefs.edit().putString("alipayAccount", v).apply(); }
    public String getWechatAccount() { return prefs.getString("wechatAccount", ""); }
    public void setWechatAccount(String v) { prefs.edit().putString("wechatAccount", v).apply(); }
    /** Whether the open-table mode may be switched now: nothing stored forbids it (as the built business model page). */
    public boolean canSwitchOpenTableMode() { return true; }
    /**
     * Returns an empty string before a shop is stored; getShopID, getMessageQueryScope,
     * getBackupId, getCurrentShopId and vipUpdateLqkConfig return this same value, and
     * getStorageFolder and getIdPrefix fall back to it.
     */
    public String getShopId() { return prefs.getString("shopId", ""); }
    public void setShopId(String v) { prefs.edit().putString("shopId", v).apply(); }
    public String getShopName() { return prefs.getString("shopName", ""); }
    public void setShopName(String v) { prefs.edit().putString("shopName", v).apply(); }
    /**
     * getUserID is an alias; getOperatorID converts this string to a long.
     */
    public String getUserId() { return prefs.getString("userId", ""); }
    public void setUserId(String v) { prefs.edit().putString("userId", v).apply(); }
    /**
     * Used in getLogFilePrefix after the shop id.
     */
    public String getDeviceId() { return prefs.getString("deviceId", ""); }
    public void setDeviceId(String v) { prefs.edit().putString("deviceId", v).apply(); }
    public String getAccessCode() { return prefs.getString("accessCode", ""); }
    public void setAccessCode(String v) { prefs.edit().putString("accessCode", v).apply(); }
    /**
     * Stored as a string with the default "10", separate from the int advertIntervalSeconds key.
     */
    public String getDefaultAdvertTime() { return prefs.getString("defaultAdvertTime", "10"); }
    public void setDefaultAdvertTime(String v) { prefs.edit().putString("defaultAdvertTime", v).apply(); }
    public String getAccountKey() { return prefs.getString("accountKey", ""); }
    public void setAccountKey(String v) { prefs.edit().putString("accountKey", v).apply(); }
    public String getAccountName() { return prefs.getString("accountName", ""); }
    public void setAccountName(String v) { prefs.edit().putString("accountName", v).apply(); }
    public String getAccountPassword() { return prefs.getString("accountPassword", ""); }
    public void setAccountPassword(String v) { prefs.edit().putString("accountPassword", v).apply(); }
    public String getBillSettings() { return prefs.getString("billSettings", ""); }
    public void setBillSettings(String v) { prefs.edit().putString("billSettings", v).apply(); }
    public String getChannelId() { return prefs.getString("channelId", ""); }
    public void setChannelId(String v) { prefs.edit().putString("channelId", v).apply(); }
    /** The push client id (GeTuiIntentService keeps it as sClientId); null while there is none. */
    public String getClientId() { return settings.getString("sClientId", null); }
    /**
     * Writes to the settings file, not pos_preferences, so the key stays in the file that
     * getClientId reads.
     */
    public void setClientId(String v) { settings.edit().putString("sClientId", v).apply(); }
    public String getDeviceName() { return prefs.getString("deviceName", ""); }
    public void setDeviceName(String v) { prefs.edit().putString("deviceName", v).apply(); }
    /**
     * Defaults to empty; passing the result to isDeviceReady then gives false.
     */
    public String getDeviceSetting() { return prefs.getString("deviceSetting", ""); }
    /** The network hint the latency dialog shows first (HTML); empty until one is stored. */
    public String getNetworkHintHtml() { return prefs.getString("networkHintHtml", ""); }
    /**
     * Any non-empty value stored here makes isDeviceReady true for it.
     */
    public void setDeviceSetting(String v) { prefs.edit().putString("deviceSetting", v).apply(); }
    public String getLastShopId() { return prefs.getString("lastShopId", ""); }
    public void setLastShopId(String v) { prefs.edit().putString("lastShopId", v).apply(); }
    public String getLogoUrl() { return prefs.getString("logoUrl", ""); }
    public void setLogoUrl(String v) { prefs.edit().putString("logoUrl", v).apply(); }
    public String getPaymentSettingsJson() { return prefs.getString("paymentSettingsJson", ""); }
    public void setPaymentSettingsJson(String v) { prefs.edit().putString("paymentSettingsJson", v).apply(); }
    public String getPosUserName() { return prefs.getString("posUserName", ""); }
    public void setPosUserName(String v) { prefs.edit().putString("posUserName", v).apply(); }
    public String getPosUserPassword() { return prefs.getString("posUserPassword", ""); }
    public void setPosUserPassword(String v) { prefs.edit().putString("posUserPassword", v).apply(); }
    public String getPushClientId() { return prefs.getString("pushClientId", ""); }
    public void setPushClientId(String v) { prefs.edit().putString("pushClientId", v).apply(); }
    /**
     * Unlike the other saved ids this one defaults to the string -1 rather than empty.
     */
    public String getSavedShopId() { return prefs.getString("savedShopId", "-1"); }
    public void setSavedShopId(String v) { prefs.edit().putString("savedShopId", v).apply(); }
    public String getSavedSource() { return prefs.getString("savedSource", ""); }
    public void setSavedSource(String v) { prefs.edit().putString("savedSource", v).apply(); }
    public String getSavedUserId() { return prefs.getString("savedUserId", ""); }
    public void setSavedUserId(String v) { prefs.edit().putString("savedUserId", v).apply(); }
    public String getSavedUserPassword() { return prefs.getString("savedUserPassword", ""); }
    public void setSavedUserPassword(String v) { prefs.edit().putString("savedUserPassword", v).apply(); }
    public String getSavedUserPhone() { return prefs.getString("savedUserPhone", ""); }
    public void setSavedUserPhone(String v) { prefs.edit().putString("savedUserPhone", v).apply(); }
    public String getStoreCode() { return prefs.getString("storeCode", ""); }
    public void setStoreCode(String v) { prefs.edit().putString("storeCode", v).apply(); }
    public String getTakeoutAccountName() { return prefs.getString("takeoutAccountName", ""); }
    public void setTakeoutAccountName(String v) { prefs.edit().putString("takeoutAccountName", v).apply(); }
    public String getTakeoutAccountPassword() { return prefs.getString("takeoutAccountPassword", ""); }
    public void setTakeoutAccountPassword(String v) { prefs.edit().putString("takeoutAccountPassword", v).apply(); }
    public String getUserRole() { return prefs.getString("userRole", ""); }
    public void setUserRole(String v) { prefs.edit().putString("userRole", v).apply(); }
    public String getVersion() { return prefs.getString("version", ""); }
    public void setVersion(String v) { prefs.edit().putString("version", v).apply(); }
    public String getPosition() { return prefs.getString("position", ""); }
    public void setPosition(String v) { prefs.edit().putString("position", v).apply(); }
    public String getUserNo() { return prefs.getString("userNo", ""); }
    public void setUserNo(String v) { prefs.edit().putString("userNo", v).apply(); }
    public String getBusinessModel() { return prefs.getString("businessModel", ""); }
    public void setBusinessModel(String v) { prefs.edit().putString("businessModel", v).apply(); }
    public String getImprestAmount() { return prefs.getString("imprestAmount", ""); }
    public void setImprestAmount(String v) { prefs.edit().putString("imprestAmount", v).apply(); }
    /**
     * Screen selection indexes default to 0, the first entry.
     */
    public int getAttributeGroupIndex() { return prefs.getInt("attributeGroupIndex", 0); }
    public void setAttributeGroupIndex(int v) { prefs.edit().putInt("attributeGroupIndex", v).apply(); }
    public int getProductTypeIndex() { return prefs.getInt("productTypeIndex", 0); }
    public void setProductTypeIndex(int v) { prefs.edit().putInt("productTypeIndex", v).apply(); }
    public int getSelectedAreaIndex() { return prefs.getInt("selectedAreaIndex", 0); }
    public void setSelectedAreaIndex(int v) { prefs.edit().putInt("selectedAreaIndex", v).apply(); }
    /**
     * Returns 0 until a timer rule is stored.
     */
    public int getOpenTableTimerRule() { return prefs.getInt("openTableTimerRule", 0); }
    public void setOpenTableTimerRule(int v) { prefs.edit().putInt("openTableTimerRule", v).apply(); }
    /**
     * Stored as a float: the double is narrowed on write and widened on read, so 12.3 comes back
     * as 12.300000190734863; getFloat fails with ClassCastException if the key holds another type,
     * so write this key only through the setter below.
     */
    public double getOpenTableHourFee() { return prefs.getFloat("openTableHourFee", 0f); }
    /**
     * The cast narrows the fee before it is stored; getDefaultHourFee reads the same key.
     */
    public void setOpenTableHourFee(double v) { prefs.edit().putFloat("openTableHourFee", (float) v).apply(); }
    /**
     * Flags in this run read false until their setter stores true.
     */
    public boolean isAlipayCertified() { return prefs.getBoolean("alipayCertified", false); }
    public void setAlipayCertified(boolean v) { prefs.edit().putBoolean("alipayCertified", v).apply(); }
    public boolean isKoubeiEnabled() { return prefs.getBoolean("koubeiEnabled", false); }
    public void setKoubeiEnabled(boolean v) { prefs.edit().putBoolean("koubeiEnabled", v).apply(); }
    public boolean isWechatCertified() { return prefs.getBoolean("wechatCertified", false); }
    public void setWechatCertified(boolean v) { prefs.edit().putBoolean("wechatCertified", v).apply(); }
    public boolean isHardwareCheckSkipped() { return prefs.getBoolean("hardwareCheckSkipped", false); }
    public void setHardwareCheckSkipped(boolean v) { prefs.edit().putBoolean("hardwareCheckSkipped", v).apply(); }
    public boolean isHardwareStatusOk() { return prefs.getBoolean("hardwareStatusOk", false); }
    public void setHardwareStatusOk(boolean v) { prefs.edit().putBoolean("hardwareStatusOk", v).apply(); }
    public boolean isInitialAccount() { return prefs.getBoolean("initialAccount", false); }
    public void setInitialAccount(boolean v) { prefs.edit().putBoolean("initialAccount", v).apply(); }
    public boolean isLoggedIn() { return prefs.getBoolean("loggedIn", false); }
    public void setLoggedIn(boolean v) { prefs.edit().putBoolean("loggedIn", v).apply(); }
    public boolean isMemberEnabled() { return prefs.getBoolean("memberEnabled", false); }
    public void setMemberEnabled(boolean v) { prefs.edit().putBoolean("memberEnabled", v).apply(); }
    public boolean isMultiServerDownload() { return prefs.getBoolean("multiServerDownload", false); }
    public void setMultiServerDownload(boolean v) { prefs.edit().putBoolean("multiServerDownload", v).apply(); }
    /**
     * The single source for onlineMember: isOnlineMemberEnabled, getMemberMode, isVipFromCloud,
     * isMemberOnline and isMemberOnlineEnabled all read it, and setOnlineMemberEnabled writes it.
     */
    public boolean isOnlineMember() { return prefs.getBoolean("onlineMember", false); }
    public void setOnlineMember(boolean v) { prefs.edit().putBoolean("onlineMember", v).apply(); }
    public boolean isOnlineMemberEnabled() { return isOnlineMember(); }
    public void setOnlineMemberEnabled(boolean v) { setOnlineMember(v); }
    /** 1 in online member mode, else 0. */
    public int getMemberMode() { return isOnlineMember() ? 1 : 0; }
    public boolean isOpenTablePrint() { return prefs.getBoolean("openTablePrint", false); }
    public void setOpenTablePrint(boolean v) { prefs.edit().putBoolean("openTablePrint", v).apply(); }
    /**
     * Read by isHourFeeEnabled and isTimerEnabled as well.
     */
    public boolean isOpenTableTimer() { return prefs.getBoolean("openTableTimer", false); }
    public void setOpenTableTimer(boolean v) { prefs.edit().putBoolean("openTableTimer", v).apply(); }
    public boolean isReportAvailable() { return prefs.getBoolean("reportAvailable", false); }
    public void setReportAvailable(boolean v) { prefs.edit().putBoolean("reportAvailable", v).apply(); }
    public boolean isUpgradeEnabled() { return prefs.getBoolean("upgradeEnabled", false); }
    public void setUpgradeEnabled(boolean v) { prefs.edit().putBoolean("upgradeEnabled", v).apply(); }
    public boolean isPartner() { return prefs.getBoolean("partner", false); }
    public void setPartner(boolean v) { prefs.edit().putBoolean("partner", v).apply(); }
    public boolean isDataCleared() { return prefs.getBoolean("dataCleared", false); }
    public void setDataCleared(boolean v) { prefs.edit().putBoolean("dataCleared", v).apply(); }
    public boolean isDataChanged() { return prefs.getBoolean("dataChanged", false); }
    public void setDataChanged(boolean v) { prefs.edit().putBoolean("dataChanged", v).apply(); }
    public boolean isDualScreenShowProducts() { return prefs.getBoolean("dualScreenShowProducts", false); }
    public void setDualScreenShowProducts(boolean v) { prefs.edit().putBoolean("dualScreenShowProducts", v).apply(); }
    public boolean isPaymentOrderLogEnabled() { return prefs.getBoolean("paymentOrderLogEnabled", false); }
    public void setPaymentOrderLogEnabled(boolean v) { prefs.edit().putBoolean("paymentOrderLogEnabled", v).apply(); }
    public boolean isBlockCanaryEnabled() { return prefs.getBoolean("blockCanaryEnabled", false); }
    public void setBlockCanaryEnabled(boolean v) { prefs.edit().putBoolean("blockCanaryEnabled", v).apply(); }
    /**
     * Reads false until setPopupShown stores true.
     */
    public boolean isPopupShown() { return prefs.getBoolean("popupShown", false); }
    public void setPopupShown(boolean v) { prefs.edit().putBoolean("popupShown", v).apply(); }
    public boolean isVipActivated() { return prefs.getBoolean("vipActivated", false); }
    public void setVipActivated(boolean v) { prefs.edit().putBoolean("vipActivated", v).apply(); }
    public boolean getDpEnabled() { return prefs.getBoolean("dpEnabled", false); }
    public void setDpEnabled(boolean v) { prefs.edit().putBoolean("dpEnabled", v).apply(); }
    public boolean getDzdpEnabled() { return prefs.getBoolean("dzdpEnabled", false); }
    public void setDzdpEnabled(boolean v) { prefs.edit().putBoolean("dzdpEnabled", v).apply(); }
    /**
     * isMeituanOpened is an alias of this getter.
     */
    public boolean getMeituanEnabled() { return prefs.getBoolean("meituanEnabled", false); }
    public void setMeituanEnabled(boolean v) { prefs.edit().putBoolean("meituanEnabled", v).apply(); }

    /** The system update's description as the update check stored it; shown after the update warning. */
    public void setUpdateInfo(String v) { prefs.edit().putString("updateInfo", v).apply(); }
    /**
     * Reads the updateInfo key that setUpdateInfo writes; empty when nothing has been stored.
     */
    public String getUpdateWarningSuffix() { return prefs.getString("updateInfo", ""); }
    /** The delivery settings the server sends: the weight module, weighing on its own, weights edited by hand. */
    public void setWeightModuleOpen(boolean v) { prefs.edit().putBoolean("weightModuleOpen", v).apply(); }
    /**
     * Reads the weightModuleOpen key that setWeightModuleOpen writes, so the two names refer to
     * one switch.
     */
    public boolean isWeightEnabled() { return prefs.getBoolean("weightModuleOpen", false); }
    /**
     * These setters write keys with no getter in this class.
     */
    public void setAutoCalcWeight(boolean v) { prefs.edit().putBoolean("autoCalcWeight", v).apply(); }
    public void setTempEditWeight(boolean v) { prefs.edit().putBoolean("tempEditWeight", v).apply(); }
    public void setDeliveryTypes(String v) { prefs.edit().putString("deliveryTypes", v).apply(); }
    /** The signed-in user's password as the login stored it (the form the server takes). */
    public String getEncryptedPassword() { return getPassword(); }
    /**
     * Alias of getPassword, like getEncryptedPassword.
     */
    public String getUserPassword() { return getPassword(); }
    /**
     * Empty until a token is stored.
     */
    public String getToken() { return prefs.getString("token", ""); }
    public boolean isCloudDesktop() { return prefs.getBoolean("cloudDesktop", false); }
    /** The push service's own files are copied into the uploaded logs when this is on. */
    public boolean isGetuiBackupEnabled() { return prefs.getBoolean("getuiBackupEnabled", false); }
    /** The cashier is the signed-in user. */
    public String getCashierName() { return getUserName(); }
    /** This till's number in the shop. */
    public String getDeviceSeq() { return prefs.getString("deviceSeq", ""); }
    /** The payment log is uploaded under the same switch as the track log. */
    public boolean isTrackingEnabled() { return isTrackUploadEnabled(); }
    /** Members are read from the server rather than the local tables. */
    public boolean isVipFromCloud() { return isOnlineMember(); }
    /**
     * Reads false until the key is written.
     */
    public boolean isCloudServiceEnabled() { return prefs.getBoolean("cloudServiceEnabled", false); }
    /** Which shops' members a query reaches (0: this shop). */
    public int getScope() { return prefs.getInt("scope", 0); }

    // The table service's settings (open tables): billing by the hour, its rate and rule, printing.
    public boolean isHourFeeEnabled() { return isOpenTableTimer(); }
    /**
     * Both this and isHourFeeEnabled read the openTableTimer key.
     */
    public boolean isTimerEnabled() { return isOpenTableTimer(); }
    /**
     * Returns the float-stored fee widened to a double.
     */
    public double getDefaultHourFee() { return getOpenTableHourFee(); }
    /** 1: by the hour. */
    public int getDefaultFeeType() { return prefs.getInt("openTableFeeType", 1); }
    /**
     * The table-service flag reads false and the table number 0 until they are stored.
     */
    public boolean isTableSettingEnabled() { return prefs.getBoolean("tableSettingEnabled", false); }
    public int getDefaultTableNumber() { return prefs.getInt("defaultTableNumber", 0); }

    // Takeaway platforms: opened (bound), the toll notice shown, its text.
    public boolean isMeituanOpened() { return getMeituanEnabled(); }
    /** Whether the last check found Meituan takeaway orders without the customer's phone number. */
    public boolean hasMeituanError() { return prefs.getBoolean("meituanError", false); }
    /**
     * Stores the flag that hasMeituanError reads.
     */
    public void setMeituanError(boolean v) { prefs.edit().putBoolean("meituanError", v).apply(); }
    /**
     * Reads the elemeEnabled key that setElemeEnabled writes.
     */
    public boolean isElemeOpened() { return prefs.getBoolean("elemeEnabled", false); }
    public void setElemeEnabled(boolean v) { prefs.edit().putBoolean("elemeEnabled", v).apply(); }
    /**
     * Reads the jdEnabled key that setJdEnabled and setJdBound both write.
     */
    public boolean isJdOpened() { return prefs.getBoolean("jdEnabled", false); }
    public void setJdEnabled(boolean v) { prefs.edit().putBoolean("jdEnabled", v).apply(); }
    /**
     * The toll-shown getters and the setXxxExtraFlag setters share keys: setMeituanExtraFlag
     * writes meituanTollShown, which this reads; Eleme and JD follow the same pairing.
     */
    public boolean isMeituanTollShown() { return prefs.getBoolean("meituanTollShown", false); }
    public void setMeituanExtraFlag(boolean v) { prefs.edit().putBoolean("meituanTollShown", v).apply(); }
    public boolean isElemeTollShown() { return prefs.getBoolean("elemeTollShown", false); }
    public void setElemeExtraFlag(boolean v) { prefs.edit().putBoolean("elemeTollShown", v).apply(); }
    public boolean isJdTollShown() { return prefs.getBoolean("jdTollShown", false); }
    public void setJdExtraFlag(boolean v) { prefs.edit().putBoolean("jdTollShown", v).apply(); }
    /**
     * The key is meituanChargingInfo, written by setMeituanChargingInfo; the Eleme and JD getters
     * below pair with their ChargingInfo setters in the same way.
     */
    public String getShowMeituanTollInfo() { return prefs.getString("meituanChargingInfo", ""); }
    public void setMeituanChargingInfo(String v) { prefs.edit().putString("meituanChargingInfo", v).apply(); }
    public String getShowElemeTollInfo() { return prefs.getString("elemeChargingInfo", ""); }
    public void setElemeChargingInfo(String v) { prefs.edit().putString("elemeChargingInfo", v).apply(); }
    public String getShowJdTollInfo() { return prefs.getString("jdChargingInfo", ""); }
    public void setJdChargingInfo(String v) { prefs.edit().putString("jdChargingInfo", v).apply(); }
    /** The takeaway orders kept on this device (JSON). */
    public String getOrderJson() { return prefs.getString("orderJson", "{}"); }
    /**
     * Stored as given; getOrderJson returns {} while nothing has been stored.
     */
    public void setOrderJson(String v) { prefs.edit().putString("orderJson", v).apply(); }

    // Members.
    public boolean isMemberOnline() { return isOnlineMember(); }
    public boolean isMemberOnlineEnabled() { return isOnlineMemberEnabled(); }
    /**
     * Reads false until the key is written.
     */
    public boolean isOnlineMemberPrice() { return prefs.getBoolean("onlineMemberPrice", false); }
    /** 1: members come from the chain's server. */
    public int getMemberSourceType() { return prefs.getInt("memberSourceType", 0); }
    /**
     * Reads false until the key is written.
     */
    public boolean canSkipPasswordVerify() { return prefs.getBoolean("skipPasswordVerify", false); }
    /** The product version the shop runs (150001: the Alipay version). */
    public String getProductVersion() { return prefs.getString("productVersion", ""); }
    /**
     * Defaults to true until setShowCouponGuide(false) is stored.
     */
    public boolean shouldShowCouponGuide() { return prefs.getBoolean("showCouponGuide", true); }
    public void setShowCouponGuide(boolean v) { prefs.edit().putBoolean("showCouponGuide", v).apply(); }
    /**
     * Both ints read 0 until stored.
     */
    public int getChargeSpareField4() { return prefs.getInt("chargeSpareField4", 0); }
    public int getCashPayNameMode() { return prefs.getInt("cashPayNameMode", 0); }
    /** The shop the member service knows this till's members under. */
    public String vipUpdateLqkConfig() { return getShopId(); }
    public String getPhone() { return getUserPhone(); }

    // Permissions and settlement.
    /** The main settings are the boss's. */
    public boolean hasMainSettingPermission() { return hasBossPermission(); }
    /**
     * Defaults to true, so returns are allowed until the key is stored as false.
     */
    public boolean isSaleReturnAllowed() { return prefs.getBoolean("saleReturnAllowed", true); }
    public void setSkipPayPrompt(boolean v) { prefs.edit().putBoolean("skipPayPrompt", v).apply(); }
    /** Whether the quick pay dialog offers "skip" (on until the cashier skips once: setSkipPayPrompt(false)). */
    public boolean isSkipPayPrompt() { return prefs.getBoolean("skipPayPrompt", true); }
    /**
     * Defaults to true until it is switched off.
     */
    public boolean isShowSettlementHandlerHint() { return prefs.getBoolean("showSettlementHandlerHint", true); }
    public void setShowSettlementHandlerHint(boolean v) { prefs.edit().putBoolean("showSettlementHandlerHint", v).apply(); }
    public boolean isSettlementPreferenceEnabled() { return prefs.getBoolean("settlementPreferenceEnabled", false); }
    /**
     * Reads false until the key is written.
     */
    public boolean isCloudMode() { return prefs.getBoolean("cloudMode", false); }
    public boolean isMallDatabase() { return prefs.getBoolean("mallDatabase", false); }
    public String getProductDescription() { return prefs.getString("productDescription", ""); }
    public String getBrandId() { return prefs.getString("brandId", ""); }

    // Payment accounts: verification of the WeChat / Alipay merchant, the pay settings per type and mode.
    public void setWechatNeedVerify(boolean v) { prefs.edit().putBoolean("wechatNeedVerify", v).apply(); }
    public void setAlipayNeedVerify(boolean v) { prefs.edit().putBoolean("alipayNeedVerify", v).apply(); }
    public void setWechatVerifyStatus(String v) { prefs.edit().putString("wechatVerifyStatus", v).apply(); }
    public void setAlipayVerifyStatus(String v) { prefs.edit().putString("alipayVerifyStatus", v).apply(); }
    /**
     * Key layout payInfo_<payType>_<payMode>: type 1 with mode 3 reads payInfo_1_3; buildPayInfo
     * performs the same lookup.
     */
    public String getPayInfo(int payType, long payMode) { return prefs.getString("payInfo_" + payType + "_" + payMode, ""); }
    /**
     * Reads false until the key is written.
     */
    public boolean isUnionPayEnabled() { return prefs.getBoolean("unionPayEnabled", false); }

    /** Where exported reports are mailed: the stored mail address. */
    public void setExportMailAddress(String mail) { setMailAddress(mail); }
    /**
     * The export, last and plain mail address accessors all share the mailAddress key, so setting
     * one changes what the others return.
     */
    public String[] getExportMailAddress() { return getMailAddressParts(); }

    // The signed-in account under the names other screens use.
    public String getAccount() { return getUserName(); }
    public String getLoginAccount() { return getUserName(); }
    public String dataSync() { return getUserName(); }
    public String cloudServiceVipQuery() { return getPassword(); }
    public String getPhoneNumber() { return getUserPhone(); }
    public String getCurrentShopId() { return getShopId(); }
    /**
     * Converts the stored user id string to a long with StringUtils.instance.toLong.
     */
    public long getOperatorID() { return com.ixsalia.util.helpers.StringUtils.instance.toLong(getUserId()); }
    /**
     * Alias of hasBossPermission, like hasMainSettingPermission.
     */
    public boolean isAdmin() { return hasBossPermission(); }
    /**
     * Alias of isMemberEnabled.
     */
    public boolean isVipEnabled() { return isMemberEnabled(); }
    public boolean isShowName2() { return isShowSecondName(); }
    /**
     * These strings read empty until stored.
     */
    public String getAccountType() { return prefs.getString("accountType", ""); }
    public String getShopIndustryCode() { return prefs.getString("shopIndustryCode", ""); }
    public String getAuthMode() { return prefs.getString("authMode", ""); }
    public String getAppId() { return prefs.getString("appId", ""); }
    public String getAppVariant() { return prefs.getString("appVariant", ""); }
    public String getDeviceType() { return prefs.getString("deviceType", ""); }
    public String getBackupPath() { return prefs.getString("backupPath", ""); }
    public String getRenewalHint() { return prefs.getString("renewalHint", ""); }

    // Shop modes as the server sets them (1: the mode named).
    public int getShopMode() { return prefs.getInt("shopMode", 0); }
    public int getShopType() { return prefs.getInt("shopType", 0); }
    public int getVipMode() { return prefs.getInt("vipMode", 0); }
    public int getOpenVersion() { return prefs.getInt("openVersion", 0); }
    public int getVipCustomVersion() { return prefs.getInt("vipCustomVersion", 0); }
    public int getEditLockState() { return prefs.getInt("editLockState", 0); }
    public int getCloudUsageMode() { return prefs.getInt("cloudUsageMode", 0); }
    public int getBranchId() { return prefs.getInt("branchId", 0); }
    public int getCashControlMode() { return prefs.getInt("cashControlMode", 0); }
    public int getCashierMode() { return prefs.getInt("cashierMode", 0); }
    public int getMerchantType() { return prefs.getInt("merchantType", 0); }
    /**
     * These flags read false until stored.
     */
    public boolean isChainShop() { return prefs.getBoolean("chainShop", false); }
    public boolean isBranchStore() { return prefs.getBoolean("branchStore", false); }
    public boolean isUseChainMember() { return prefs.getBoolean("useChainMember", false); }
    public boolean isMemberModeHidden() { return prefs.getBoolean("memberModeHidden", false); }
    public boolean isMemberPriceAutoApply() { return prefs.getBoolean("memberPriceAutoApply", false); }
    public boolean hasMarketingActivity() { return prefs.getBoolean("marketingActivity", false); }
    public boolean hasLocalData() { return prefs.getBoolean("localData", false); }
    public boolean requiresNetwork() { return prefs.getBoolean("requiresNetwork", false); }
    /**
     * Defaults to true, so sync is on until the key is stored as false; isServerMode reads the
     * same value.
     */
    public boolean isSyncEnabled() { return prefs.getBoolean("syncEnabled", true); }
    /** Server mode: the shop's changes go to the server (sync on); the recharge bonus dialog asks it. */
    public boolean isServerMode() { return isSyncEnabled(); }
    /**
     * Reads false until the key is written.
     */
    public boolean isAutoSyncEnabled() { return prefs.getBoolean("autoSyncEnabled", false); }
    /**
     * These three setters write keys that have no getter in this class.
     */
    public void setPendingUpdate(boolean v) { prefs.edit().putBoolean("pendingUpdate", v).apply(); }
    public void setShopFlag(boolean v) { prefs.edit().putBoolean("shopFlag", v).apply(); }
    public void setSyncFlag(boolean v) { prefs.edit().putBoolean("syncFlag", v).apply(); }
    public boolean isSkipSteps() { return prefs.getBoolean("skipSteps", false); }
    /**
     * Raw JSON text; empty until stored.
     */
    public String getGiftRulesJson() { return prefs.getString("giftRulesJson", ""); }

    // Cashier settings.
    public int getProductNameMode() { return prefs.getInt("productNameMode", 0); }
    /**
     * Stores the int that getProductNameMode reads.
     */
    public void setProductNameMode(int v) { prefs.edit().putInt("productNameMode", v).apply(); }
    public boolean isSettlementOrderEnabled() { return prefs.getBoolean("settlementOrderEnabled", false); }
    public void setSettlementOrderEnabled(boolean v) { prefs.edit().putBoolean("settlementOrderEnabled", v).apply(); }
    /**
     * Stored as a long; no getter in this class reads it.
     */
    public void setDefaultPayTypeId(long v) { prefs.edit().putLong("defaultPayTypeId", v).apply(); }
    public boolean isRapidSettlementEnabled() { return prefs.getBoolean("rapidSettlementEnabled", false); }
    /**
     * Defaults to true until stored as false.
     */
    public boolean isCashPayEnabled() { return prefs.getBoolean("cashPayEnabled", true); }
    public void setPrintCheckEnabled(boolean v) { prefs.edit().putBoolean("printCheckEnabled", v).apply(); }
    public void setPromotionEnabled(boolean v) { prefs.edit().putBoolean("promotionEnabled", v).apply(); }
    /** True until the shop's first online payment has gone through. */
    public boolean isFirstOnlinePay() { return prefs.getBoolean("firstOnlinePay", true); }
    /**
     * Storing false ends the true default of isFirstOnlinePay.
     */
    public void setFirstOnlinePay(boolean v) { prefs.edit().putBoolean("firstOnlinePay", v).apply(); }
    /** Whether returns of a settled order check the stock. */
    public boolean getReturnConfig() { return prefs.getBoolean("returnInventoryChecking", false); }
    /**
     * Returns 0 when no pending order is stored.
     */
    public long getPendingOrderId() { return prefs.getLong("pendingOrderId", 0); }
    /** The open orders of the table service, as its last order list counted them. */
    public long getNewOrderCount() { return prefs.getLong("newOpenTableOrderCount", 0); }
    /**
     * Returns 0 until a count is stored.
     */
    public int getLostPrintOrderCount() { return prefs.getInt("lostPrintOrderCount", 0); }
    /**
     * The prefix takeoutOrderIds_ has I, not an underscore, after takeoutOrder, so
     * getTakeOutOrders skips these keys.
     */
    public String getTakeoutOrderIds(String type) { return prefs.getString("takeoutOrderIds_" + type, ""); }
    /** The last code a scanner read. */
    public String getScannedBarcode() { return prefs.getString("scannedBarcode", ""); }
    /**
     * Writes scannedBarcode, the key getScannedBarcode reads.
     */
    public void setScanResult(String v) { prefs.edit().putString("scannedBarcode", v).apply(); }
    /**
     * Removes tableOccupied_<id>; removing a key that is absent changes nothing.
     */
    public void releaseTable(long tableId) { prefs.edit().remove("tableOccupied_" + tableId).apply(); }

    // Members.
    public boolean isAutoCodeVipEnabled() { return prefs.getBoolean("autoCodeVip", false); }
    /**
     * Stores the flag that isAutoCodeVipEnabled reads.
     */
    public void setAutoCodeVipEnabled(boolean v) { prefs.edit().putBoolean("autoCodeVip", v).apply(); }
    /** A recharge defaults to online payment. */
    public boolean isMemberRechargeDefaultOnlinePayment() { return prefs.getBoolean("rechargeOnlinePayment", false); }
    public void setMemberRechargeDefaultOnlinePayment(boolean v) { prefs.edit().putBoolean("rechargeOnlinePayment", v).apply(); }
    /**
     * These two are aliases of the rechargeOnlinePayment pair above.
     */
    public boolean isRechargeOnlinePayment() { return isMemberRechargeDefaultOnlinePayment(); }
    public void setRechargeDefaultOnlinePayment(boolean v) { setMemberRechargeDefaultOnlinePayment(v); }

    // Logs: the operation log and other logs are uploaded under the track log's switch.
    public boolean isLogUploadEnabled() { return isTrackUploadEnabled(); }
    /**
     * Alias of isTrackUploadEnabled.
     */
    public boolean isOperationLogEnabled() { return isTrackUploadEnabled(); }
    /**
     * Writes trackUploadEnabled, so it also switches isTrackUploadEnabled, isTrackingEnabled,
     * isLogUploadEnabled and isOperationLogEnabled.
     */
    public void setOperationLogEnabled(boolean v) { prefs.edit().putBoolean("trackUploadEnabled", v).apply(); }

    // Pay accounts.
    public String buildPayInfo(int payType, long payMode) { return getPayInfo(payType, payMode); }
    /**
     * The key is alipayMerchantName even though the getter name is generic.
     */
    public String getMerchantName() { return prefs.getString("alipayMerchantName", ""); }
    public String getBankCard() { return prefs.getString("alipayBankCard", ""); }
    public boolean isAccountingMode() { return prefs.getBoolean("accountingMode", false); }
    /**
     * Alias of getWechatAccount.
     */
    public String getWechatOnlineAccount() { return getWechatAccount(); }
    public String getWechatMerchantName() { return prefs.getString("wechatMerchantName", ""); }
    public String getWechatUsername() { return prefs.getString("wechatUsername", ""); }
    public String getWechatBankcard() { return prefs.getString("wechatBankcard", ""); }
    /**
     * These flags read false until stored.
     */
    public boolean isIntegrationPaymentEnabled() { return prefs.getBoolean("integrationPayment", false); }
    public boolean isQuickPayEnabled() { return prefs.getBoolean("quickPayEnabled", false); }
    public boolean isScanPayEnabled() { return prefs.getBoolean("scanPayEnabled", false); }
    public boolean isZeroRatingEnabled() { return prefs.getBoolean("zeroRatingEnabled", false); }
    public boolean isOnlinePaySupported() { return prefs.getBoolean("onlinePaySupported", false); }
    public String getLegalPersonName() { return prefs.getString("legalPersonName", ""); }
    public String getPayBankcard() { return prefs.getString("payBankcard", ""); }
    public String getSpecialAccount() { return prefs.getString("specialAccount", ""); }
    public String getUpgradePrompt() { return prefs.getString("upgradePrompt", ""); }
    public String getUpgradeUrl() { return prefs.getString("upgradeUrl", ""); }
    /**
     * Stores a flag that no getter in this class reads.
     */
    public void setCanChangeCdn(boolean v) { prefs.edit().putBoolean("canChangeCdn", v).apply(); }
    /**
     * These first-show flags default to true until their setter stores false.
     */
    public boolean isFirstShowPayReason() { return prefs.getBoolean("firstShowPayReason", true); }
    public void setFirstShowPayReason(boolean v) { prefs.edit().putBoolean("firstShowPayReason", v).apply(); }
    public boolean isFirstShowChargeReason() { return prefs.getBoolean("firstShowChargeReason", true); }
    public void setFirstShowChargeReason(boolean v) { prefs.edit().putBoolean("firstShowChargeReason", v).apply(); }

    // Takeaway platforms' bindings.
    public void setJdBound(boolean v) { setJdEnabled(v); }
    /**
     * Stores the token under meituanAuthToken; setMeituanAuthToken writes the same key.
     */
    public void setAppAuthToken(String v) { prefs.edit().putString("meituanAuthToken", v).apply(); }
    public void setMeituanAuthToken(String v) { setAppAuthToken(v); }

    // Reports.
    public void setLastMailAddress(String mail) { setMailAddress(mail); }
    /**
     * Shares the mailAddress key with the export and plain mail accessors.
     */
    public String[] getLastMailAddress() { return getMailAddressParts(); }
    /**
     * Both hours read 0 until stored.
     */
    public int getPeriodStartHour() { return prefs.getInt("periodStartHour", 0); }
    public void setPeriodStartHour(int v) { prefs.edit().putInt("periodStartHour", v).apply(); }
    public int getPeriodEndHour() { return prefs.getInt("periodEndHour", 0); }
    public void setPeriodEndHour(int v) { prefs.edit().putInt("periodEndHour", v).apply(); }

    // Devices: second screen, printers, scales, the web core.
    public boolean isDualScreenShowMember() { return prefs.getBoolean("dualScreenShowMember", false); }
    /**
     * Stores the flag that isDualScreenShowMember reads.
     */
    public void setDualScreenShowMember(boolean v) { prefs.edit().putBoolean("dualScreenShowMember", v).apply(); }
    /** Whether the advert agreement was shown once on the dual-screen advert page. */
    public boolean isAdvertProtocolShown() { return prefs.getBoolean("advertProtocolShown", false); }
    /**
     * Takes no argument and only ever stores true.
     */
    public void setAdvertProtocolShown() { prefs.edit().putBoolean("advertProtocolShown", true).apply(); }
    public boolean isExternalAdvertForcedClosed() { return prefs.getBoolean("externalAdvertForcedClosed", false); }
    /**
     * Returns 10 when no interval is stored.
     */
    public int getAdvertIntervalSeconds() { return prefs.getInt("advertIntervalSeconds", 10); }
    /**
     * Stored as a float; no getter in this class reads it.
     */
    public void setDensity(float v) { prefs.edit().putFloat("density", v).apply(); }
    /** When the second screen's advert heartbeat last reached the advert server (ms). */
    public long getUploadAdvertHeartBeatTime() { return prefs.getLong("advertHeartBeatTime", 0); }
    /**
     * Stores the time that getUploadAdvertHeartBeatTime returns.
     */
    public void setAdvertHeartBeatTime(long v) { prefs.edit().putLong("advertHeartBeatTime", v).apply(); }
    /**
     * The key is dualScreenPayEnabled even though the getter name is generic.
     */
    public boolean isPayEnabled() { return prefs.getBoolean("dualScreenPayEnabled", false); }
    public boolean isTagPrintEnabled() { return prefs.getBoolean("tagPrintEnabled", false); }
    public boolean isTemplateMode() { return prefs.getBoolean("templateMode", false); }
    public void setTemplateDownloaded(boolean v) { prefs.edit().putBoolean("templateDownloaded", v).apply(); }
    /** Set once the settlements waiting for upload were moved to the new upload template. */
    public void setTemplateUpgraded(boolean v) { prefs.edit().putBoolean("templateUpgraded", v).apply(); }
    /**
     * Defaults to true until stored as false.
     */
    public boolean isSocketDeviceEnabled() { return prefs.getBoolean("socketDeviceEnabled", true); }
    /**
     * Stores the JSON text as given; getSocketSetting returns it, or empty when none is saved.
     */
    public void saveSocketSetting(String json) { prefs.edit().putString("socketSetting", json).apply(); }
    public String getSocketSetting() { return prefs.getString("socketSetting", ""); }
    /**
     * The two web-core flags read false until their setters store true.
     */
    public boolean isX5CoreInited() { return prefs.getBoolean("x5CoreInited", false); }
    public void setX5CoreInited(boolean v) { prefs.edit().putBoolean("x5CoreInited", v).apply(); }
    public boolean isX5ViewInited() { return prefs.getBoolean("x5ViewInited", false); }
    public void setX5ViewInited(boolean v) { prefs.edit().putBoolean("x5ViewInited", v).apply(); }
    /**
     * Both values are written for later checks; neither has a getter in this class.
     */
    public void setUpdatedVersion(int v) { prefs.edit().putInt("updatedVersion", v).apply(); }
    public void setUpgradeNeeded(boolean v) { prefs.edit().putBoolean("upgradeNeeded", v).apply(); }

    /** The scale settings, kept as JSON; all off until saved. */
    public com.ixsalia.db.entity.ScaleEntity getScaleEntity() {
        org.json.JSONObject o;
        try {
            // An absent key parses as the empty object, so every flag reads false, the company
            // type 0 and each string empty.
            o = new org.json.JSONObject(prefs.getString("scaleEntity", "{}"));
        } catch (org.json.JSONException e) {
            // Stored text that is not valid JSON also falls back to the empty object, so a damaged
            // value never throws out of this method.
            o = new org.json.JSONObject();
        }
        // The arguments go in the ScaleEntity constructor's parameter order, and each key must
        // match a name that setScaleEntity writes.
        return new com.ixsalia.db.entity.ScaleEntity(o.optBoolean("isOpenWeigh"), o.optBoolean("isOpenPosScale"),
                o.optBoolean("isOpenSocketPosScale"), o.optBoolean("isOpenWeight2Quantity"), o.optInt("scaleCompanyType"),
                o.optString("scaleCompanyAddress"), o.optString("scaleSocketDevice"), o.optString("scaleSocketAlias"),
                o.optString("identifier"));
    }
    /**
     * Alias of getScaleEntity.
     */
    public com.ixsalia.db.entity.ScaleEntity getWeightSetting() { return getScaleEntity(); }
    public void setScaleEntity(com.ixsalia.db.entity.ScaleEntity s) {
        try {
            // Writes the same nine keys that getScaleEntity reads, as one JSON string under
            // scaleEntity, so a saved setting reads back through getScaleEntity.
            prefs.edit().putString("scaleEntity", new org.json.JSONObject().put("isOpenWeigh", s.isOpenWeigh())
                    .put("isOpenPosScale", s.isOpenPosScale()).put("isOpenSocketPosScale", s.isOpenSocketPosScale())
                    .put("isOpenWeight2Quantity", s.isOpenWeight2Quantity()).put("scaleCompanyType", s.getScaleCompanyType())
                    .put("scaleCompanyAddress", s.getScaleCompanyAddress()).put("scaleSocketDevice", s.getScaleSocketDevice())
                    .put("scaleSocketAlias", s.getScaleSocketAlias()).put("identifier", s.getIdentifier()).toString()).apply();
        } catch (org.json.JSONException e) {
            // The exception is thrown while the object is built, before putString and apply, so
            // the settings stored before stay unchanged.
            e.printStackTrace();
        }
    }

    // Service time: the shop's paid service ends at vipExpireTime (-1: free use, 0: ended), compared with the server's time.
    public long getVipExpireTime() { return prefs.getLong("vipExpireTime", 0); }
    /**
     * Alias of getVipExpireTime, which returns 0 when nothing is stored.
     */
    public long getServiceExpiredDate() { return getVipExpireTime(); }
    public long getServerTime() { return prefs.getLong("serverTime", 0); }
    /**
     * Stores the server time that the expiry is compared with.
     */
    public void setServerTime(long v) { prefs.edit().putLong("serverTime", v).apply(); }
    /** The random delay (seconds) before a promotion sync. */
    public int getMinDelay() { return prefs.getInt("promotionSyncMinDelay", 0); }
    /**
     * With no delays stored, both this and getMinDelay return 0.
     */
    public int getMaxDelay() { return prefs.getInt("promotionSyncMaxDelay", 0); }
}
