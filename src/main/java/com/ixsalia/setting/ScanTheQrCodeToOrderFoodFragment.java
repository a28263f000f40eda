/*
 * Builds the scan-to-order settings panel: onCreateView inflates the layout, finds each entry row
 * and attaches a click handler that records the click for tracking and opens the matching screen.
 * The scan-code entry checks the table mode first, then either opens the scan-order settings or
 * asks the user to switch mode. The Alipay and WeChat entries open a web page whose address is
 * built from the CDN domain, the shop id and the order backup domain. Row visibility is settled at
 * the end of onCreateView, after the feature checks.
 */
package com.ixsalia.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.pos.ProductPictureManagementActivity;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.pos.features.ScanCodeOrderDishesActivity;
import com.ixsalia.pos.hold.OpenTableSettingActivity;
import com.ixsalia.scanorder.settings.ScanOrderSettingActivity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.webview.SimpleWebViewActivity;

import app.pay.config.AppConfig;

public class ScanTheQrCodeToOrderFoodFragment extends FragmentRoot {
    private LinearLayout scanCodeOrderLayout;
    private LinearLayout onlineOrderLayout;

    /**
     * Shows the online order row only when both the resource flag and the app config allow it; it
     * only ever sets VISIBLE and never hides the row.
     */
    private void showOrderEntryIfEnabled() {
        if (getResources().getBoolean(R.bool.pos_switch_order_in_here)
                && AppConfig.getInstance().isOrderInHereEnabled()) {
            onlineOrderLayout.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes are not resolved against
        // container; the fragment manager attaches the returned view later.
        View v = inflater.inflate(R.layout.pos_scan_the_qr_code_to_order_food, null);

        onlineOrderLayout = (LinearLayout) v.findViewById(R.id.pos_online_orderdishes_l);
        onlineOrderLayout.setOnClickListener( v1 -> {
            TrackViewHelper.trackViewOnClick(v1);
            Intent intent = new Intent(getActivity(), ScanCodeOrderDishesActivity.class);
            startActivity(intent);
        } );
        scanCodeOrderLayout = (LinearLayout) v.findViewById(R.id.pos_scancode_orderdishes_l);
        scanCodeOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // Scan ordering opens directly when the shop is in network table mode or network
                // scan ordering is already on; otherwise a dialog explains the restriction.
                // Example: standalone mode with the setting off takes the dialog branch.
                if(!TableUtils.isNetworkMode() && !AppConfiguration.ShopSettingsHolder().isNetworkScanOrderEnabled()) {
                    ConfirmDialog confirmDialog =
                            new ConfirmDialog(getActivity(), new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {

                                }

                                // The cancel callback is the only one with an action: it opens the
                                // open-table settings screen where the mode can be changed, while
                                // confirm and extra do nothing.
                                @Override
                                public void onCancel() {
                                    Intent deskReleaseInit =
                                            new Intent(getActivity(), OpenTableSettingActivity.class);
                                    startActivity(deskReleaseInit);
                                }

                                @Override
                                public void onExtra() {

                                }
                            });
                    confirmDialog.setButtonLabel(getString(R.string.not_used));
                    confirmDialog.setRightButtonText(getString(R.string.switch_mode));
                    confirmDialog.setLinkedMessage(getString(R.string.only_use_scanorder_with_network));
                    confirmDialog.show();
                }else {
                    Intent intent = new Intent(getActivity(), ScanOrderSettingActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Either config flag hides the online order row here, before showOrderEntryIfEnabled gets
        // a chance to show it again.
        if(AppConfig.getInstance().isOnlineOrderUnsupported() || AppConfig.getInstance().isOnlineOrderDisabled()) {
            onlineOrderLayout.setVisibility(View.GONE);
        }

        LinearLayout alipayScanCode = (LinearLayout) v.findViewById(R.id.pos_open_the_applet_l);
        alipayScanCode.setOnClickListener(
                new ActivityLaunchClickListener(getActivity(), ScanCodeOrderDishesActivity.class, null));
        // A view holds a single click listener, so this lambda replaces the
        // ActivityLaunchClickListener set just above, and a tap opens the web view instead of the
        // scan-order screen.
        alipayScanCode.setOnClickListener(v1 -> {
            TrackViewHelper.trackViewOnClick(v1);
            Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
            // The address is the CDN domain plus the wallet page path, with the shop id, the order
            // backup domain and the type tag ali-mini-tips as query values; the WeChat row differs
            // only in its type tag and title.
            intent.putExtra(
                    "url",
                    DomainManager.INSTANCE.getCdnDomain()
                            + "wallet-web/index.html#/pages/index/index?id="
                            + RootApplication.getPreferences().getShopId()
                            + "&url="
                            + DomainManager.INSTANCE.getOrderBackupDomain()
                            + "&type=ali-mini-tips"
            );
            intent.putExtra("title", getString(R.string.alipay_ordering_applet));
            startActivity(intent);
        });
        LinearLayout wechatScanCode = (LinearLayout) v.findViewById(R.id.pos_open_the_wechat_l);
        wechatScanCode.setOnClickListener(
                new ActivityLaunchClickListener(getActivity(), ScanCodeOrderDishesActivity.class, null));
        // Same replacement as on the Alipay row: only this lambda runs on tap, and it sends the
        // wechat-mini-tips type tag.
        wechatScanCode.setOnClickListener(v1 -> {
            TrackViewHelper.trackViewOnClick(v1);
            Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
            intent.putExtra(
                    "url",
                    DomainManager.INSTANCE.getCdnDomain()
                            + "wallet-web/index.html#/pages/index/index?id="
                            + RootApplication.getPreferences().getShopId()
                            + "&url="
                            + DomainManager.INSTANCE.getOrderBackupDomain()
                            + "&type=wechat-mini-tips"
            );
            intent.putExtra("title", getString(R.string.wechat_ordering_applet));
            startActivity(intent);
        });
        View productPictureManagement =
                v.findViewById(R.id.pos_product_picture_management_l);
        productPictureManagement.setOnClickListener(
                new ActivityLaunchClickListener(getActivity(), ProductPictureManagementActivity.class, null));
        ((TextView) v.findViewById(com.ixsalia.db.R.id.tvReportCase)).setText(com.ixsalia.db.R.string.upload_picture_tips);
        // The upload-picture hint and the no-data tip use ids from the db module's R class; the
        // tip is always hidden here.
        v.findViewById(com.ixsalia.db.R.id.tv_nodata_tips).setVisibility(View.GONE);

        showOrderEntryIfEnabled();

        // These run last, so both entry rows end up hidden whatever the config checks and
        // showOrderEntryIfEnabled set above.
        scanCodeOrderLayout.setVisibility(View.GONE);
        onlineOrderLayout.setVisibility(View.GONE);

        return v;
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
