/*
 * Drives a first-time shop setup screen. init loads or creates the shop record, picks a starting
 * mode and fills a ShopSetupView; the setters edit name, type, address and mode; runByMode then
 * completes setup. Mode 3 first asks the server to switch on scan ordering, mode 1 first uploads
 * table settings, and any other mode goes straight to finishSetup. finishSetup saves the record,
 * writes the table and scan flags, and reports success or error to the view. The address is held
 * both as provider objects and as names in shopInfo, kept in step by syncAddressToInfo.
 */
package com.ixsalia.pos.settings;

import android.content.Context;
import android.text.TextUtils;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.R;
import com.ixsalia.db.bpartnercharge.MemberRankDao;
import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.db.sync.DbSyncHelper2;
import com.ixsalia.models.AddressProvider;
import com.ixsalia.network.NetworkClient;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.opentable.common.UploadSettingTask;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintSettings;
import com.ixsalia.print.usage.receipt.model.ReceiptSettingsStore;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.network.ApiClient;

import app.pay.config.AppConfig;
import app.jaldevia.TrackLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopSetupPresenter {

    ShopSetupView view;
    AddressProvider.Province province;
    AddressProvider.City city;
    AddressProvider.District district;
    ShopDao.ShopData shopInfo;
    /**
     * Set to 2 or 3 by init and to any value by setMode. runByMode branches on 3 and 1, and
     * finishSetup sets its flags from 1, 2 and 3.
     */
    int settingsMode;
    Context context;

    public ShopSetupPresenter(Context context) {
        this.context = context;
    }

    /**
     * A new record gets a generated id, a blank name and address, null address names and mode 2.
     * An existing record gets mode 2 when MemberRankDao reports the table setting enabled, and
     * mode 3 otherwise.
     */
    public void init(ShopSetupView view) {
        this.view = view;

       final ShopDao shopDao = new ShopDao(context);

        shopInfo = shopDao.findShopData();
        if (shopInfo == null) {
            shopInfo = new ShopDao.ShopData();
            shopInfo.id = CommonUtil.generateId(shopDao.getNextId());
            shopInfo.name = "";
            shopInfo.type = 0;
            shopInfo.address = "";
            shopInfo.country = null;
            shopInfo.city = null;
            shopInfo.area = null;

            // In oversea mode, the address fields get the literal text oversea instead, so none of
            // them is empty.
            if (AppConfig.getInstance().isOversea()) {
                shopInfo.address = "oversea";
                shopInfo.country = "oversea";
                shopInfo.city = "oversea";
                shopInfo.area = "oversea";
            }

            settingsMode = 2;
        } else {
            MemberRankDao memberRankDao = new MemberRankDao(context);
            boolean isOpenTable = memberRankDao.isTableSettingEnabled(true);
            memberRankDao.close();

            if (isOpenTable) {
                settingsMode = 2;
            } else {
                settingsMode = 3;
            }
        }
        shopDao.close();
        // A type of 0 is replaced with 1, so both a new record and an existing record with no type
        // start at type 1.
        if (shopInfo.type == 0) {
            shopInfo.type = 1;
        }

        // Must run before the show calls below, because it resolves province, city and district
        // from the stored names.
        loadAddress();

        view.showShopName(shopInfo.name);
        view.showShopType(shopInfo.type);
        view.showProvince(province);
        view.showCity(city);
        view.showDistrict(district);
        view.showDetailedAddress(shopInfo.address);
        view.showMode(settingsMode);
    }

    /**
     * The city is looked up only in a found province, and the district only in a found city. An
     * unresolved level is shown by raw name, and so is every level under it. city and district are
     * not cleared here, so this relies on them being null, as they are on the first init call.
     */
    private void loadAddress() {
        province = AddressProvider.getInstance(context).getCountry().getProvinces().get(shopInfo.country);
        if (province != null) {
            view.showProvince(province);
            city = province.getCities().get(shopInfo.city);
        } else {
            view.showProvinceName(shopInfo.country);
        }
        if (city != null) {
            view.showCity(city);
            district = city.getDistricts().get(shopInfo.area);
        } else {
            view.showCityName(shopInfo.city);
        }
        if (district != null) {
            view.showDistrict(district);
        } else {
            view.showDistrictName(shopInfo.area);
        }
    }

    public boolean setShopName(String name) {
        if (!TextUtils.isEmpty(name)) {
            shopInfo.name = name;
            return true;
        } else {
            return false;
        }
    }

    public boolean setDetailedAddress(String address) {
        if (!TextUtils.isEmpty(address)) {
            shopInfo.address = address;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires a non-null province. Resets the city to its capital and the district to the first
     * entry of that city's district map, which must not be empty.
     */
    public void setProvince(AddressProvider.Province province) {
        this.province = province;

        city = province.getCapital();
        district = city.getDistricts().entrySet().iterator().next().getValue();

        syncAddressToInfo();
    }

    public void setCity(AddressProvider.City city) {
        this.city = city;

        // The province stays; the district resets to the first entry of the new city's map.
        district = this.city.getDistricts().entrySet().iterator().next().getValue();

        syncAddressToInfo();
    }

    public void setDistrict(AddressProvider.District district) {
        this.district = district;

        syncAddressToInfo();
    }

    /**
     * 给城市或区域发生变化时调用
     */
    private void syncAddressToInfo() {
        shopInfo.country = province.getName();
        shopInfo.city = city.getName();
        shopInfo.area = district.getName();
        view.showProvince(province);
        view.showCity(city);
        view.showDistrict(district);
    }
    /**
     * Stores any value without checking it.
     */
    public void setShopType(int shopType) {
        shopInfo.type = shopType;
        view.showShopType(shopType);
    }

    public void setMode(int mode) {
        settingsMode = mode;
        view.showMode(mode);
    }

    /**
     * Mode 3 runs checkScanOrder, mode 1 runs startOpenTableSetup, and anything else finishes at
     * once. Exceptions thrown synchronously, such as a JSONException or a non-numeric shop id in
     * Long.parseLong, are logged and reported with showError. Failures in the later asynchronous
     * callbacks are handled inside those methods.
     */
    void runByMode() {

        boolean isOpenScan = settingsMode == 3;
        boolean isOpenTable = (settingsMode == 1);
        try {
            if (isOpenScan) {
                checkScanOrder();
            } else if (isOpenTable) {
                startOpenTableSetup();
            } else {
                finishSetup();
            }
        } catch (Exception e) {
            e.printStackTrace();
            TrackLogger.INSTANCE.logThrowable(e);
            view.showError();
        }
    }

    /**
     * With no network, only a toast is shown, and neither finishSetup nor showError is called.
     * Otherwise an empty parameter map is posted on an io thread. On the main thread, a reply
     * whose result field is true completes setup. A blank reply, false, a missing field or a
     * request error ends in showError, since RxJava sends an exception thrown in the success
     * consumer to the error consumer.
     */
    private void checkScanOrder() throws JSONException {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.INSTANCE.showText(context.getString(R.string.please_check_network));
            return;
        }
        final HashMap<String, Object> params = new HashMap<>();

        io.reactivex.Observable.fromCallable((Callable<String>) () -> ApiClient.INSTANCE.postDecrypted(new NetworkClient().buildParams(params),
                ServerUrls.INSTANCE.tableSwitchNewScanOrder(), 1)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<String>) loggingResponse -> {
                    TrackLogger.INSTANCE.trackInfoLog(" initial requestSwitchNewScanOrder", (Object) loggingResponse);
                    if (!StringUtils.isBlank(loggingResponse)) {
                        JSONObject result = new JSONObject(loggingResponse);
                        if (result.getBoolean("result")) {
                            finishSetup();
                        } else {
                            view.showError();
                        }
                    } else {
                        view.showError();
                    }
                }, (io.reactivex.functions.Consumer<Throwable>) throwable -> view.showError());

    }

    private void finishSetup() {

        // With auto sync on, the local save is skipped and success starts as true; the
        // pending-update flag is then cleared at the end.
        boolean pendingEnable = RootApplication.getDbHelper().isAutoSyncEnabled();

        boolean isMode2 = settingsMode == 2;
        boolean isMode1 = settingsMode == 1;
        boolean isMode3 = settingsMode == 3;

        boolean success = pendingEnable;
        if (!pendingEnable) {
            ShopDao shopDao = new ShopDao(context);
            success = shopDao.save(shopInfo);
            shopDao.close();
        }

        // These table and scan flags are written whatever the save result was.
        MemberRankDao memberRankDao = new MemberRankDao(context);
        memberRankDao.setTableSettingInitialized(true);
        AppConfiguration.getShopSettings().setOpenTableFlag(true);
        AppConfiguration.getShopSettings().setScanOrderFlag(true);
        if (isMode2) {
            memberRankDao.setTableSettingType(1);
        }
        memberRankDao.close();

        // The mode flags come from settingsMode. Mode 1 sets tableMode1 and tableMode2 true and
        // tableMode3 false. Mode 3 sets tableMode1 false, tableMode3 true and the shop flag. Mode
        // 2 sets tableMode1 and tableMode3 false and only adds table setting type 1 above.
        AppConfiguration.getShopSettings().setTableMode1(isMode1);
        if (isMode1) {
            AppConfiguration.getShopSettings().setTableMode2(true);
        }
        AppConfiguration.getShopSettings().setTableMode3(isMode3);
        if (isMode3) {
            RootApplication.getDbHelper().setShopFlag(isMode3);
        }
        // The receipt title is filled only after a successful save, and the return value of
        // applyReceiptTitle is not used.
        if (success) {
            applyReceiptTitle(shopInfo.name);
        }
        if (pendingEnable) {
            RootApplication.getDbHelper().setPendingUpdate(false);
        }
        if (success) {
            view.onSuccess();
        } else {
            view.showError();
        }
    }

    /**
     * Fills the receipt title with the shop name only when the stored title is empty, and then
     * returns true. An existing title is kept and false is returned.
     */
    private boolean applyReceiptTitle(String shopName) {
        ReceiptSettingsStore receiptSettingsStore = ReceiptSettingsStore.getInstance(context);
        ReceiptPrintSettings receiptPrintSettings = receiptSettingsStore.load();
        if (TextUtils.isEmpty(receiptPrintSettings.getTitle())) {
            receiptPrintSettings.setTitle(shopName);
            receiptSettingsStore.save(receiptPrintSettings);
            return true;
        } else {
            return false;
        }
    }

    /**
     * With no network, only a toast is shown. Otherwise it logs a change for the shop id and sets
     * the LAN server IP: the local IP when open-table mode is enabled and TableUtils reports a
     * binding, empty text otherwise. It then uploads the settings. Success resets the tables and
     * completes setup; failure shows an error.
     */
    private void startOpenTableSetup() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.INSTANCE.showText(context.getString(R.string.please_check_network));
            return;
        }
        MemberRankDao memberRankDao = new MemberRankDao(RootApplication.getInstance2());
        // A shop id that is not a number throws NumberFormatException here, which runByMode
        // catches and reports.
        long shopId = Long.parseLong(memberRankDao.getShopId());
        memberRankDao.close();
        DbSyncHelper2.INSTANCE.logStringUpdate(shopId, "创建挂单设置", 2);
        if (AppConfiguration.getShopSettings().isOpenTableEnabled() && TableUtils.isBound()) {
            AppConfiguration.getShopSettings().setLanServerIp(NetworkUtils.getLocalIp());

        } else {
            AppConfiguration.getShopSettings().setLanServerIp("");
        }
        UploadSettingTask task = new UploadSettingTask();
        task.setListener(new UploadSettingTask.ResultListener() {
            @Override
            public void onResult(boolean uploadSuccess) {
                if (uploadSuccess) {
                    TableUtils.resetTables();
                    if (TextUtils.isEmpty(AppConfiguration.getShopSettings().getLanServerIp())) {
                        TrackLogger.INSTANCE.trackInfoLog("LanServerIP", (Object) "互联网模式或者挂单，清空IP");
                    } else {
                        TrackLogger.INSTANCE.trackInfoLog("LanServerIP", (Object) "上传IP成功");
                    }
                    finishSetup();
                } else {
                    TrackLogger.INSTANCE.trackInfoLog("LanServerIP", (Object) "上传IP失败");
                    view.showError();
                }
            }
        });
        task.execute();
    }

    public AddressProvider.City getCity() {
        return city;
    }

    public AddressProvider.District getDistrict() {
        return district;
    }

    public AddressProvider.Province getProvince() {
        return province;
    }

    public int getMode() {
        return settingsMode;
    }

    /**
     * Valid only after init has set shopInfo.
     */
    public int getShopType() {
        return shopInfo.type;
    }
}
