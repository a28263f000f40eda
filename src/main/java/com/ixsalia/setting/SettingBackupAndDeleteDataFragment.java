/*
 * Builds the data-management settings screen in onCreateView. Several rows only launch an activity
 * through ActivityLaunchClickListener: sync, SD card backup, USB backup, product data deletion,
 * and the acceleration-package purchase row when config enables it. Other rows open download or
 * clear-cache dialogs. Each of those passes first through checkStorageReady, which blocks the
 * dialog and shows a message when the network is unavailable. Shop settings decide which of the
 * two download rows is visible, and on a matching SDK an operation-log toggle is shown and
 * persisted. loadStoreInfo fills storeCode from preferences once.
 */
package com.ixsalia.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsalia.backup.BackUpSDCard;
import com.ixsalia.backup.BackUpUsb;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.crash.model.CrashApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.acceleration.AccelerationPackageBuyActivity;
import com.ixsalia.pos.industry.setting.ClearCacheDialog;
import com.ixsalia.pos.industry.setting.DownloadDataDialog;
import com.ixsalia.pos.industry.setting.OrdinaryDataDownloadDialog;
import com.ixsalia.pos.industry.setting.ProductPicDownloadDialog;
import com.ixsalia.sync.view.Sync;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.dialog.MessageDialog;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.BackupChecker;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.ToggleClickListener;

import app.pay.config.AppConfig;

public class SettingBackupAndDeleteDataFragment extends FragmentRoot {
    /**
     * Rows kept as fields; each one's click opens its dialog through a network-gated show method.
     */
    private View transactionDataLayout;

    private View clearCacheLayout;
    /** 删除商品数据 */
    private View productDeleteLayout;
    /**
     * Filled by loadStoreInfo only while still null, so later calls keep the first value read.
     */
    private String storeCode;

    /**
     * @return 检查通过返回true，否则弹出提示并返回false
     */
    private boolean checkStorageReady() {
        // The check is network availability. When offline, a MessageDialog is shown and callers
        // return without opening their dialog.
        boolean publicStorage = NetworkUtils.isNetworkAvailable(getActivity());
        if (!NetworkUtils.isNetworkAvailable(getActivity()))
            new MessageDialog(getActivity()).show();
        return publicStorage;
    }

    /**
     * 加载店铺信息
     */
    private void loadStoreInfo() {
        PreferenceManager2 preferenceManager = new PreferenceManager2(getActivity());
        String v_yyb = preferenceManager.getChannelId();
        // Only the first load reads the store code; once set, preferences are not consulted again
        // for it.
        if (storeCode == null) {
            storeCode = preferenceManager.getStoreCode();
        }
        boolean isShow = "150001".equals(v_yyb);
    }

    private void showClearCacheDialog() {
        // Returns early when offline; checkStorageReady has already shown the message in that
        // case.
        if (!checkStorageReady())
            return;
        final ClearCacheDialog dialog = new ClearCacheDialog(getActivity());
        dialog.show();
    }

    private void showTransactionDataDialog() {
        if (!checkStorageReady())
            return;
        // Second argument 0 is passed to DownloadDataDialog as given.
        final DownloadDataDialog dialog = new DownloadDataDialog(getActivity(), 0);
        dialog.show();
    }

    private void showOrdinaryDataDialog() {
        if (!checkStorageReady())
            return;
        final OrdinaryDataDownloadDialog dialog = new OrdinaryDataDownloadDialog(getActivity());
        dialog.show();
    }

    private void showProductPicDataDialog() {
        if (!checkStorageReady())
            return;
        final ProductPicDownloadDialog dialog = new ProductPicDownloadDialog(getActivity());
        dialog.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pos_setting_backup_and_delete_data, null);
        // Rows that only open another screen use ActivityLaunchClickListener with an empty string
        // as its third argument.
        rootView.findViewById(R.id.setting_sync_l).setOnClickListener(new ActivityLaunchClickListener(getActivity(), Sync.class, ""));
        // Row is made visible only when acceleration packages are enabled; otherwise it keeps the
        // layout's own visibility.
        if (AppConfig.getInstance().isAccelerationPackageEnabled()) {
            View acceleratorPackage = rootView.findViewById(R.id.network_up_to_speed_l);
            acceleratorPackage.setOnClickListener(new ActivityLaunchClickListener(getActivity(), AccelerationPackageBuyActivity.class, ""));
            acceleratorPackage.setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.menu_sd_l).setOnClickListener(new ActivityLaunchClickListener(getActivity(), BackUpSDCard.class, ""));
        rootView.findViewById(R.id.menu_usb_l).setOnClickListener(new ActivityLaunchClickListener(getActivity(), BackUpUsb.class, ""));

        productDeleteLayout = rootView.findViewById(R.id.pos_product_data_delete_l);
        // Deleting product data starts at DateSettingActivity.
        productDeleteLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), DateSettingActivity.class, ""));

        View ordinaryDataDownloadLayout = rootView.findViewById(R.id.ll_download_ordinary_data);
        ordinaryDataDownloadLayout.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            showOrdinaryDataDialog();
        });
        // This row and the product-picture row below read the same flag with opposite results, so
        // exactly one of them is visible: pic download enabled shows the picture row, disabled
        // shows the ordinary row.
        ordinaryDataDownloadLayout.setVisibility(AppConfiguration.ShopSettingsHolder().isProductPicDownloadEnabled() ? View.GONE : View.VISIBLE);

        View productPicDownloadLayout = rootView.findViewById(R.id.ll_download_product_pic_data);
        productPicDownloadLayout.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            showProductPicDataDialog();
        });
        productPicDownloadLayout.setVisibility(AppConfiguration.ShopSettingsHolder().isProductPicDownloadEnabled() ? View.VISIBLE : View.GONE);

        transactionDataLayout = rootView.findViewById(R.id.transaction_data_l);
        transactionDataLayout.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            showTransactionDataDialog();
        });
        clearCacheLayout = rootView.findViewById(R.id.pos_product_clear_cache_l);
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                showClearCacheDialog();
            }
        });

        // The operation-log row is made visible and wired only when isKitkatSdk() is true.
        if (BackupChecker.instance.isKitkatSdk()) {
            View operationLogLayout = rootView.findViewById(R.id.operation_log_l);
            operationLogLayout.setVisibility(View.VISIBLE);
            IconFontToggleButton operationLogCheck=operationLogLayout.findViewById(R.id.operation_log_check);

            // Toggle starts from the stored operation-log setting.
            operationLogCheck.setChecked(RootApplication.getDbHelper().isOperationLogEnabled());
            // After each toggle the new checked state is stored, then initTrackLog is called so
            // logging picks up the change. The instanceof check guards the cast.
            operationLogLayout.setOnClickListener(new ToggleClickListener(getActivity(), operationLogCheck) {
                @Override
                protected void onAfterToggle(View view, View toggleButton) {
                    if (toggleButton instanceof IconFontToggleButton) {
                        RootApplication.getDbHelper().setOperationLogEnabled(((IconFontToggleButton) toggleButton).isChecked());
                        CrashApplication.initTrackLog();
                    }
                }
            });
        }

        // Loads store info after all rows are wired.
        loadStoreInfo();

        TextView functionHintSync = (TextView) rootView.findViewById(R.id.function_hint_setting_sync);

        TextView functionHintSd = (TextView) rootView.findViewById(R.id.function_hint_menu_sd);

        TextView functionHintUsb = (TextView) rootView.findViewById(R.id.function_hint_menu_usb);

        TextView functionHintTransaction = (TextView) rootView.findViewById(R.id.function_hint_transaction_data);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
