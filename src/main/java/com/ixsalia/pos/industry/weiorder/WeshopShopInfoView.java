/*
 * Callbacks the presenter uses to drive the shop info screen. They cover load and save progress,
 * the load outcome and one show method per field, and isViewActive lets the presenter skip updates
 * once the screen is gone.
 */
package com.ixsalia.pos.industry.weiorder;

public interface WeshopShopInfoView{
    void  hideProgress();
    void  hideSaveProgress();
    boolean  isViewActive();
    void  onLoadFailed();
    void  onLoadSuccess();
    void  showBusinessHours(String paramString);
    void  showCoverFigureUrl(String paramString);
    void  showError(String paramString);
    void  showLoading();
    void  showOpenShop(boolean paramBoolean);
    void  showSaveProgress();
    void  showShopAddress(String paramString);
    void  showShopContact(String paramString);
    void  showShopInfo(String paramString);
    void  showShopName(String paramString);
}
