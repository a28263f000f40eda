/*
 * Display callbacks driven by the shop-info presenter: one per record field, raw-name variants for
 * addresses that cannot be resolved, and reports of outcomes and expiry data.
 */
package com.ixsalia.pos.settings;

import com.ixsalia.models.AddressProvider;
import com.ixsalia.pos.model.entity.AccountEntity;

/**
 * 店铺信息视图
 */
public interface ShopInfoView {
    /**
     * 展示店名
     */
    void showShopName(String shopName);
    void showShopCode(String shopCode);

    /**
     * 展示店铺类型
     */
    void showShopType(int shopType);

    /**
     * 展示省
     */
    void showProvince(AddressProvider.Province province);
    /**
     * Used instead of showProvince when the stored province name has no provider entry;
     * showCityName and showDistrictName follow the same rule.
     */
    void showProvinceName(String province);

    /**
     * 展示市
     */
    void showCity(AddressProvider.City city);
    void showCityName(String city);
    /**
     * 展示区
     */
    void showDistrict(AddressProvider.District district);
    void showDistrictName(String district);


    /**
     * 展示详细地址
     */
    void showDetailedAddress(String detailedAddress);
    /**
     * 展示设置成功
     */
    void onSuccess();

    /**
     * 展示出错信息
     */
    void showError();
    void showZipCode(String zipCode);
    void showPhone(String phone);
    void showEmail(String email);

    void showRemark(String remark);

    /**
     * Receives the account data parsed by fetchExpireInfo.
     */
    void showExpireInfo(AccountEntity entity);
}
