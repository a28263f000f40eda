/*
 * Builds the settings screen from a static table: one menu row per entry, each swapping its page
 * into the content area. The first row is clicked at start so a page is always shown. A static
 * flag, set through setDownloadStatus by the code running a download, blocks the back key while it
 * is set.
 */
package com.ixsalia.pos.industry.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsalia.track.TrackManager;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.helpers.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings hub: a menu of the settings pages on the left, the chosen page on the right. The
 * screen can't be left while a data download that it started is running.
 */
public class MainSetting extends ActivityRoot {

    /** The pages in menu order: title and page class. */
    static final Object[][] PAGES = {
            {com.ixsalia.diamond.R.string.pos_setting_page_cashier, "com.ixsalia.setting.SettingCashierFragment"},
            {com.ixsalia.diamond.R.string.pos_setting_page_order_dishes, "com.ixsalia.setting.SettingOrderDishesFragment"},
            {com.ixsalia.diamond.R.string.pos_setting_page_product, "com.ixsalia.setting.SettingProductFragment"},
            {com.ixsalia.diamond.R.string.pos_setting_page_member, "com.ixsalia.setting.SettingMemberFragment"},
            {com.ixsalia.diamond.R.string.pos_setting_page_marketing, "com.ixsalia.setting.SettingStoreMarketingFragment"},
            {com.ixsalia.diamond.R.string.pos_setting_page_printer, "com.ixsalia.setting.SettingPrinterFragment"},
            {com.ixsalia.diamond.R.string.pos_setting_page_takeout, "com.ixsalia.setting.SettingTakeOutFoodFragment"},
            {com.ixsalia.diamond.R.string.pos_setting_page_wechat, "com.ixsalia.setting.SettingWechatFragment"},
            {com.ixsalia.diamond.R.string.pos_setting_page_payment, "com.ixsalia.setting.SettingAlipayFragment"},
            {com.ixsalia.diamond.R.string.pos_setting_page_shop, "com.ixsalia.setting.SettingShopManagerFragment"},
            {com.ixsalia.diamond.R.string.pos_setting_page_purchase, "com.ixsalia.setting.SettingPurchaseFragment"},
            {com.ixsalia.diamond.R.string.pos_setting_page_data, "com.ixsalia.setting.SettingBackupAndDeleteDataFragment"},
            {com.ixsalia.diamond.R.string.pos_setting_page_mall, "com.ixsalia.setting.SettingMallFragment"},
            {com.ixsalia.diamond.R.string.pos_setting_page_about, "com.ixsalia.setting.SettingAboutFragment"},
            {com.ixsalia.diamond.R.string.pos_setting_page_scan_qr_order, "com.ixsalia.setting.ScanTheQrCodeToOrderFoodFragment"},
    };

    /**
     * The flag is static and volatile, so it is shared by every instance of this screen and may be
     * written from a background thread.
     */
    private static volatile boolean downloading = false;

    private LinearLayout menu;
    private View selected;

    /** Set while a data download of the settings runs, cleared when it ends. */
    public static void setDownloadStatus(boolean running) {
        downloading = running;
    }

    public static boolean isDownloading() {
        return downloading;
    }

    /** Records which settings page led where (page name, target screen). */
    public static void sendCustomEvent(Context context, String page, String target) {
        try {
            TrackManager.INSTANCE.track("设置", new JSONObject().put("page", page).put("target", target));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(com.ixsalia.diamond.R.layout.pos_main_setting);
        setTitleTextViewHideRightView(getString(com.ixsalia.diamond.R.string.pos_setting_title));
        menu = findViewById(com.ixsalia.diamond.R.id.main_setting_menu);
        // Menu order follows the table order; each entry's title resource and class name are
        // captured by its row's click handler.
        for (Object[] page : PAGES) {
            addMenuItem((Integer) page[0], (String) page[1]);
        }
        // Clicking the first row selects it and loads its page through the normal click path.
        if (menu.getChildCount() > 0) {
            menu.getChildAt(0).performClick();
        }
    }

    private void addMenuItem(int title, String pageClass) {
        TextView item = new TextView(this);
        item.setText(title);
        item.setTextSize(18);
        // The padding is 14 dp in pixels. For example, at density 2.0 it is 28 px on each side.
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            showPage(v, pageClass);
        });
        menu.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void showPage(View item, String pageClass) {
        if (selected != null) {
            selected.setSelected(false);
        }
        selected = item;
        item.setSelected(true);
        // Pages are created from their class names. A name that does not resolve to a fragment
        // fails only when its row is clicked.
        Fragment page = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), pageClass);
        // The page is replaced rather than added, so only one page lives in the content area. It
        // is tagged with its class name.
        getSupportFragmentManager().beginTransaction()
                .replace(com.ixsalia.diamond.R.id.main_setting_content, page, pageClass)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // While a download runs, back only shows a notice and the screen stays open.
        if (downloading) {
            ToastUtils.INSTANCE.showResource(com.ixsalia.diamond.R.string.pos_setting_downloading);
            return;
        }
        super.onBackPressed();
    }
}
