/*
 * Display callbacks for the shop setup screen: one per editable field, raw-name variants for
 * addresses the provider cannot resolve, outcome reports and the current mode.
 */
package com.ixsalia.pos.settings;

import com.ixsalia.models.AddressProvider;

public interface ShopSetupView {
    void showShopName(String shopName);
    void showShopType(int shopType);
    void showProvince(AddressProvider.Province province);
    void showProvinceName(String province);
    void showCity(AddressProvider.City city);
    void showDistrict(AddressProvider.District district);
    void showDistrictName(String district);
    void showCityName(String city);
    void showDetailedAddress(String detailedAddress);

    void onSuccess();

    void showError();

    void showMode(int mode);
}
