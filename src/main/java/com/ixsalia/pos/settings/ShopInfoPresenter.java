/*
 * Holds an editable shop record for a shop-info screen. It loads the record from the network or
 * the local database, pushes it to a ShopInfoView, validates it, and saves or uploads it.
 * loadShopInfo must run first, because it fills shopInfo, and every setter, hasChanged,
 * validateShopInfo, saveShopInfo and uploadShopInfo dereference that field. The address is kept
 * twice: as AddressProvider objects in province, city and district, and as names in shopInfo. The
 * setters keep both in step through syncAddress, and fillView rebuilds the objects from the names.
 * Network work runs on an io thread or through a Handler and reports back on the main-thread
 * scheduler or that Handler.
 */
package com.ixsalia.pos.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.models.AddressProvider;
import com.ixsalia.models.ShopNameDao;
import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.pos.model.entity.AccountEntity;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.LoadingDialog2;
import com.ixsalia.ui.dialog.MessageDialog;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.R;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.network.model.ApiResponse;

import app.pay.config.AppConfig;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class ShopInfoPresenter {

    /**
     * Receives all display calls. It is set by setView or loadShopInfo and read again when
     * asynchronous callbacks finish, so it must be set before fetchExpireInfo or uploadShopInfo is
     * called.
     */
    ShopInfoView view;

    /**
     * The current address selection as provider objects. Any of them may be null after fillView
     * when a stored name has no matching entry.
     */
    AddressProvider.Province province;
    AddressProvider.City city;
    AddressProvider.District district;
    /**
     * The record being edited. It is null until loadShopInfo or its Handler callback assigns it,
     * and each load replaces it as a whole.
     */
    ShopDao.ShopData shopInfo;
    Context context;
    /**
     * Created lazily by showLoading and reused for later loads.
     */
    LoadingDialog2 loadingDialog = null;
    /**
     * Replaced by each loadShopInfoAsync call and handed to ShopInfoLoader as its reply channel.
     */
    Handler handler;
    public ShopInfoPresenter(Context context) {
        this.context = context;
    }

    public void setView(ShopInfoView view) {
        this.view = view;
    }

    /**
     * Accepts any value, null included, and always reports success.
     */
    public boolean setShopCode(String code){
        shopInfo.code=code;
        return true;
    }

    /**
     * Null or empty names are rejected and leave the previous name in place.
     */
    public boolean setShopName(String name) {
        if (!TextUtils.isEmpty(name)) {
            shopInfo.shopName = name;
            return true;
        } else {
            return false;
        }
    }

    public boolean setShopLogo(String logo) {
        shopInfo.logo = logo;
        return true;
    }

    /**
     * Only types accepted by ShopDao.StatusValidator are stored, and the view is refreshed only in
     * that case. A rejected type leaves both the record and the screen unchanged.
     */
    public boolean setShopType(int type) {
        if (ShopDao.StatusValidator.isValidStatus(type)) {
            shopInfo.shopType = type;
            getView().showShopType(shopInfo.shopType);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 给城市或区域发生变化时调用
     */
    private void syncAddress() {
        // Requires province, city and district to be non-null; the three address setters make sure
        // of this by cascading before they call here.
        shopInfo.provinceName = province.getName();
        shopInfo.cityName = city.getName();
        shopInfo.districtName = district.getName();
        view.showProvince(province);
        view.showCity(city);
        view.showDistrict(district);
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
     * Choosing a province resets the city to its capital and the district to the first entry of
     * the capital's district map. A province change therefore never leaves a city from another
     * province selected.
     */
    public boolean setProvince(AddressProvider.Province province) {
        if (province == null) {
            return false;
        } else {
            this.province = province;

            city = province.getCapital();
            // Assumes the chosen city has at least one district; with an empty map, next() throws
            // NoSuchElementException.
            district = city.getDistricts().entrySet().iterator().next().getValue();

            syncAddress();
            return true;
        }
    }

    public boolean setCity(AddressProvider.City city) {
        if (city == null) {
            return false;
        } else {
            this.city = city;

            // Keeps the province and resets only the district, using the same first-entry rule as
            // setProvince.
            district = this.city.getDistricts().entrySet().iterator().next().getValue();

            syncAddress();
            return true;
        }
    }

    public boolean setDistrict(AddressProvider.District district) {
        if (district == null) {
            return false;
        } else {
            // Only the district changes; the province and city stay as selected.
            this.district = district;
            syncAddress();

            return true;
        }
    }

    public boolean setPhone(String phone){
        shopInfo.phone=phone;
        return true;
    }
    public boolean setEmail(String email){
        shopInfo.email=email;
        return true;
    }

    public AddressProvider.Province getProvince() {
        return province;
    }
    public AddressProvider.City getCity() {
        return city;
    }
    public boolean setZipCode(String zipCode) {
        shopInfo.zipCode = zipCode;
        return true;
    }

    public boolean setRemark(String remark) {
        shopInfo.remark = remark;
        return true;
    }

    public ShopInfoView getView() {
        return view;
    }

    ConfirmDialog tipDialog;
    /**
     * Creates the MessageDialog once and reuses it on later calls.
     */
    public void showTipDialog() {
        if(tipDialog==null){
            tipDialog = new MessageDialog(context);
        }
        tipDialog.show();
    }

    /**
     * Resolves the stored names back into provider objects in a cascade: the city is looked up
     * only inside a found province, and the district only inside a found city. For example, if
     * provinceName is not in the country's map, province stays null, so city and district stay
     * null too. The view then gets all three as raw names through showProvinceName, showCityName
     * and showDistrictName.
     */
    private void fillView(ShopInfoView view) {
        if (shopInfo != null) {
            view.showShopName(shopInfo.shopName);
            view.showShopType(shopInfo.shopType);

            // Cleared first so that a selection left from an earlier load or edit cannot survive
            // when a lookup below is skipped.
            city = null;
            district = null;
            province = AddressProvider.getInstance(context).getCountry().getProvinces().get(shopInfo.provinceName);
            if (province != null) {
                view.showProvince(province);
                city = province.getCities().get(shopInfo.cityName);
            } else {
                view.showProvinceName(shopInfo.provinceName);
            }
            if (city != null) {
                view.showCity(city);
                district = city.getDistricts().get(shopInfo.districtName);
            } else {
                view.showCityName(shopInfo.cityName);
            }
            if (district != null) {
                view.showDistrict(district);
            } else {
                view.showDistrictName(shopInfo.districtName);
            }
            view.showDetailedAddress(shopInfo.address);
            view.showRemark(shopInfo.remark);
            // Email, zip code, phone and code are pushed only when non-null, so for absent values
            // the view keeps whatever it showed before.
            if (shopInfo != null && shopInfo.email!=null) {
                view.showEmail(shopInfo.email);
            }
            if (shopInfo != null && shopInfo.zipCode!=null) {
                view.showZipCode(shopInfo.zipCode);
            }
            if (shopInfo != null && shopInfo.phone!=null) {
                view.showPhone(shopInfo.phone);
            }
            if (shopInfo != null && shopInfo.code!=null) {
                view.showShopCode(shopInfo.code);
            }
        }
    }

    /**
     * Picks the source from the is_ShowingIndustry boolean resource. When it is true, the local
     * record is always used. When it is false, the network is used if available and the local
     * record otherwise. The local paths fill the view synchronously; the network path fills it
     * later from the Handler.
     */
    public void loadShopInfo(ShopInfoView view) {
        setView(view);
       final ShopDao shopDao = new ShopDao(context);
        if (!context.getResources().getBoolean(R.bool.is_ShowingIndustry)) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                loadShopInfoAsync(shopDao, view);
            } else {
                shopInfo = shopDao.findShopData();
                fillView(view);
            }
        } else {
            shopInfo = shopDao.findShopData();
            fillView(view);
        }
    }

    /**
     * Posts an empty parameter map to the cloud service check URL on an io thread, then on the
     * main thread turns the JSON reply into an AccountEntity for showExpireInfo. status is
     * required. phone and account default to empty text, and the three times default to -1 when
     * absent. RxJava routes a JSON error thrown inside the success consumer to the error consumer,
     * which only prints the stack trace.
     */
    @SuppressLint("CheckResult")
    public void fetchExpireInfo() {
        io.reactivex.Observable.fromCallable((Callable<ApiResponse>) () -> {
            HashMap<String, Object> map = new HashMap<>();
            NetworkClient client = new NetworkClient();
            return client.post(client.buildParams(map), ServerUrls.INSTANCE.cloudServiceCheck(),
                    1);
        }).subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<ApiResponse>) loggingResponse -> {
                    if (loggingResponse.isSuccess()) {
                        JSONObject json = new JSONObject(loggingResponse.getContent());
                        int status = json.getInt("status");
                        String phone = "";
                        if (json.has("phone")) {
                            phone = json.getString("phone");
                        }
                        String account = "";
                        if (json.has("account")) {
                            account = json.getString("account");
                        }
                        long expireTime = -1;
                        if (json.has("expireTime")) {
                            expireTime = json.getLong("expireTime");
                        }
                        long checkTime = -1;
                        if (json.has("checkTime")) {
                            checkTime = json.getLong("checkTime");
                        }
                        long currentTime = -1;
                        if (json.has("currentTime")) {
                            currentTime = json.getLong("currentTime");
                        }
                        AccountEntity entity = new AccountEntity(account, phone, status, checkTime, currentTime, expireTime);
                        view.showExpireInfo(entity);

                    } else {
                        // On an unsuccessful response, the raw content is shown as toast text and
                        // the view gets no call.
                        ToastUtils.INSTANCE.showText(loggingResponse.getContent());
                    }
                }, (Consumer<Throwable>) Throwable::printStackTrace);
    }

    /**
     * Builds a Handler bound to the calling thread's Looper, starts ShopInfoLoader with it, and
     * shows the loading dialog. Replies arrive later as messages on that Looper.
     */
    public void loadShopInfoAsync(final ShopDao shopDao, final ShopInfoView view) {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // For what 1, obj is the JSON text and arg1 is the shop id. A parse error
                    // falls back to the local record.
                    case 1:
                        try {
                            JSONObject result = new JSONObject((String) msg.obj);
                            final String shopId = String.valueOf(msg.arg1);
                            shopInfo = shopDao.parseShop(result, shopId);
                            fillView(view);
                        } catch (Exception ignored) {
                            shopInfo = shopDao.findShopData();
                            fillView(view);
                        }
                        break;
                    // what 2 loads the local record directly, without trying to parse anything.
                    case 2:
                        shopInfo = shopDao.findShopData();
                        fillView(view);
                        break;
                }
                // Runs for every message, including any what other than 1 or 2, so each reply from
                // the loader closes the dialog.
                hideLoading();
            }

        };

        new ShopInfoLoader(context).load(handler);
        showLoading();

    }

    /**
     * Reuses a single dialog; a touch outside it does not dismiss it.
     */
    void showLoading() {
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) loadingDialog.show();
        } else {
            loadingDialog = new LoadingDialog2(context);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Compares the in-memory record with a fresh read of the stored one using ShopData.equals;
     * true means the two differ. Requires shopInfo to be loaded.
     */
    public boolean hasChanged() {
        ShopDao.ShopData netShopInfo = new ShopDao(context).findShopData();

        return !shopInfo.equals(netShopInfo);
    }

    /**
     * Writes only to the local database; uploadShopInfo sends the server copy separately.
     */
    public boolean saveShopInfo() {
        return new ShopDao(context).save(shopInfo);
    }

    /**
     * When the network is up, sends the record to the shop update URL. On the main thread, the
     * reply counts as successful only when its sResult field reads success. On success the view is
     * told first, then the local shop name table is updated, and the toast reports whether that
     * local update worked. Blank replies, other sResult values and request errors all end in
     * view.showError. With no network, only a toast is shown and the view gets no call.
     */
    @SuppressLint("CheckResult")
    void uploadShopInfo() {

        if (NetworkUtils.isNetworkAvailable(context)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("id", shopInfo.id+"");
            hashMap.put("name", shopInfo.shopName);
            // The four parts are joined with nothing between them. For example, province P, city
            // C, district D and address 12 give PCD12, and a null part appears as the text null.
            hashMap.put("address", shopInfo.provinceName + "" + shopInfo.cityName + "" + shopInfo.districtName + "" + shopInfo.address);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("shopName", shopInfo.shopName);
                jsonObject.put("shopType", shopInfo.shopType);
                jsonObject.put("industryID", shopInfo.industryId);
                jsonObject.put("province", shopInfo.provinceName);
                jsonObject.put("city", shopInfo.cityName);
                jsonObject.put("area", shopInfo.districtName);
                jsonObject.put("address", shopInfo.address);
                jsonObject.put("uniqueNumber", com.ixsalia.dualscreenadvert.utils.DeviceInfo.getUniqueNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }
            hashMap.put("data", jsonObject);
            NetworkClient networkClient = new NetworkClient();
            // StringIdentityFunction casts the reply to String. The request runs on an io thread
            // and the reply is handled on the main thread.
            io.reactivex.Observable.fromCallable((Callable<String>) () -> networkClient.postString(networkClient.buildParams(hashMap),
                    ServerUrls.INSTANCE.shopUpdate(), 1)).map(StringIdentityFunction.INSTANCE).subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((Consumer<String>) loggingResponse -> {
                        Logger2.INSTANCE.info("shop_info_update_send", (Object) loggingResponse);
                        if (!StringUtils.isBlank(loggingResponse)) {
                            JSONObject json = new JSONObject(loggingResponse);
                            // sResult is compared through toString, so any value whose text is
                            // success counts.
                            if (json.has("sResult") && json.get("sResult").toString().equals("success")) {
                                view.onSuccess();
                                ShopNameDao shopNameDao = new ShopNameDao(context);
                                // The DAO is closed right after the single update it is used for.
                                boolean isSave = shopNameDao.updateName(shopInfo.shopName);
                                shopNameDao.close();
                                if (isSave) {
                                    ToastUtils.INSTANCE.showResource(com.ixsalia.diamond.R.string.shop_info_update_success);
                                } else {
                                    ToastUtils.INSTANCE.showResource(com.ixsalia.diamond.R.string.shop_info_update_fail);
                                }
                            } else {
                                view.showError();
                            }
                        } else {
                            view.showError();
                        }
                    }, (Consumer<Throwable>) throwable -> {
                        Logger2.INSTANCE.error(throwable.getMessage());
                        view.showError();
                    });

        } else {
            ToastUtils.INSTANCE.showResource(com.ixsalia.diamond.R.string.pos_um_update_upload_fail);
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first problem, showing its toast and
     * returning false. The order is name, type (0 counts as unset) and industry id. Then, only
     * when the app is not in oversea mode, it checks province, city, district and detailed
     * address. In oversea mode the four address fields are never checked.
     */
    public boolean validateShopInfo() {
        if (TextUtils.isEmpty(shopInfo.shopName)) {
            ToastUtils.INSTANCE.showResource(com.ixsalia.diamond.R.string.shop_name_null);
            return false;
        } else if (shopInfo.shopType == 0) {
            ToastUtils.INSTANCE.showResource(com.ixsalia.diamond.R.string.shop_type_null);
            return false;
        }else if (StringUtils.isBlank(shopInfo.industryId)) {
            ToastUtils.INSTANCE.showResource(com.ixsalia.diamond.R.string.shop_industry_null);
            return false;
        }else if(!AppConfig.getInstance().isOversea()) {
            if (TextUtils.isEmpty(shopInfo.provinceName)) {
                ToastUtils.INSTANCE.showResource(com.ixsalia.diamond.R.string.shop_province_null);
                return false;
            }else if (TextUtils.isEmpty(shopInfo.cityName)) {
                ToastUtils.INSTANCE.showResource(com.ixsalia.diamond.R.string.shop_city_null);
                return false;
            }else if (TextUtils.isEmpty(shopInfo.districtName)) {
                ToastUtils.INSTANCE.showResource(com.ixsalia.diamond.R.string.shop_district_null);
                return false;
            }else if (TextUtils.isEmpty(shopInfo.address)) {
                ToastUtils.INSTANCE.showResource(com.ixsalia.diamond.R.string.shop_detailed_address_null);
                return false;
            }
        }

        return true;
    }
}
