/*
 * Offers data deletion through two rows. The transaction-records row runs a multi-step delete, and
 * the all-data row, made visible only when AppConfiguration allows it, opens a warning dialog. The
 * records path runs from a Wi-Fi check to DeleteDataDialog, then to a yes/no confirm, and finally
 * to MailSender on an RxJava io thread. MailSender reports back through deleteHandler, which shows
 * a toast and closes the progress dialog. The Wi-Fi and confirm dialogs are each built once and
 * reused.
 */
package com.ixsalia.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.R;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.MessageDialog;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.numeral.SpanUtil;

import app.deletedata.DeleteDataDialog;
import app.deletedata.MailSender;
import app.theme.ThemeHelper;

public class DateSettingActivity extends ActivityRoot {


    private LinearLayout deleteAllDataItem;


    private LinearLayout deleteRecordsItem;


    private ConfirmDialog wifiDialog;


    private ConfirmDialog confirmDialog;


    private DeleteDataDialog progressDialog;


    /**
     * Created on the main thread when the activity is constructed, so this Handler is bound to the
     * main looper. Messages that MailSender posts from the io thread are therefore handled on the
     * UI thread. A what of 2 or 4 shows a failure text and 3 the success text; any other value
     * only dismisses the dialog.
     */
    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2:
                    showError(getString(com.ixsalia.diamond.R.string.pos_deleting_data_failed));
                    break;
                case 3:
                    showError(getString(com.ixsalia.diamond.R.string.backup_del_success));
                    break;
                case 4:
                    showError(getString(R.string.pos_can_not_use_normally));
                    break;
            }
            // progressDialog is set by verifyThenDelete before any delete can start, so it is
            // present here. The dismiss is skipped once the activity is finishing.
            if (!DateSettingActivity.this.isFinishing()) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * The send runs off the main thread, and its outcome comes back only through deleteHandler;
     * nothing is returned or caught here.
     */
    private void deleteData(int deleteType) {
        MailSender mailSender = new MailSender(this);
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> mailSender.send(deleteType, deleteHandler));
    }

    private void showDeleteConfirm(final int deleteType) {
        ConfirmDialog.ConfirmListener confirmListener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                deleteData(deleteType);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onExtra() {

            }
        };

        // The listener is built before this check, but nothing is shown once the activity is
        // finishing.
        if (isFinishing()) {
            return;
        }
        // The dialog is created only once, so its title and listener come from the deleteType of
        // the first call; later calls just show it again.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(DateSettingActivity.this, confirmListener);
            confirmDialog.setButtonLabel(getString(R.string.pos_dialog_confirm_yes));
            confirmDialog.setRightButtonText(getString(R.string.pos_dialog_confirm_no));
            // Type 0 gets the all-data title and type 1 the transaction-records title; any other
            // value leaves the title unset.
            if (deleteType == 0) {
                confirmDialog.setTitle(getString(com.ixsalia.diamond.R.string.pos_main_setting_delete_all_data_dialog_title));
            } else if (deleteType == 1) {
                confirmDialog.setTitle(getString(com.ixsalia.diamond.R.string.pos_main_setting_delete_all_transaction_records_dialog_title));
            }
            confirmDialog.setLinkedMessage(getString(com.ixsalia.diamond.R.string.pos_delete_data_title));
        }
        confirmDialog.show();
    }

    private void verifyThenDelete(final int deleteType) {

        // Without Wi-Fi, checkNetwork has already shown a MessageDialog, and the Wi-Fi dialog is
        // shown as well.
        if (!checkNetwork()) {
            showWifiRequiredDialog();

        } else {
            // Only result code 0 from DeleteDataDialog leads on to the yes/no confirm. Keeping the
            // dialog in progressDialog lets deleteHandler dismiss it later.
            final DeleteDataDialog.ResultListener resultListener = new DeleteDataDialog.ResultListener() {
                @Override
                public void onResult(int requestCode) {
                    if (0 == requestCode) {
                        showDeleteConfirm(deleteType);
                    }
                }
            };
            progressDialog = new DeleteDataDialog(DateSettingActivity.this, deleteType, resultListener);
            progressDialog.show();
        }
    }

    private void showAllDataOption() {
        if (AppConfiguration.getInstance().canDeleteAllData()) {
            deleteAllDataItem.setVisibility(View.VISIBLE);
        }
    }

    private void showDeleteWarning() {
        // All three callbacks are empty, so this dialog only informs and never starts a deletion.
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, 3, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onExtra() {

            }
        });
        confirmDialog.setTitle(RootApplication.getAppContext().getString(R.string.pos_dialog_title_prompt));
        // Replaces the literal color="red" in the hint markup with the theme's caveat colour. Text
        // without that exact attribute keeps its colour.
        confirmDialog.setRichMessage(RootApplication.getAppResources().getString(com.ixsalia.diamond.R.string.to_delete_data_hint)
                .replace("color=\"red\"", "color=\"" + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(getApplicationContext(), R.color.caveat_text_color)) + '\"'));
        confirmDialog.setPrimaryButtonText(RootApplication.getAppContext().getString(com.ixsalia.vip.R.string.button_got_it));
        confirmDialog.show();
    }


    private void showWifiRequiredDialog() {
        ConfirmDialog.ConfirmListener confirmListener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                // onCancel opens the system Wi-Fi settings and dismisses the dialog; onConfirm
                // does nothing here.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                wifiDialog.dismiss();
            }

            @Override
            public void onExtra() {

            }
        };
        if (wifiDialog == null) {
            wifiDialog = new ConfirmDialog(DateSettingActivity.this, confirmListener);
            wifiDialog.setTitle(getString(com.ixsalia.diamond.R.string.pos_delete_notice));
            wifiDialog.setLinkedMessage(getString(com.ixsalia.diamond.R.string.pos_delete_need_wifi));
            wifiDialog.setRightButtonText(getString(R.string.pos_wifi_setting));
        }
        wifiDialog.show();
    }


    /**
     * Returns whether Wi-Fi is connected and, when it is not, also shows a MessageDialog before
     * the caller adds its own dialog.
     */
    private boolean checkNetwork() {
        boolean isWifi = NetworkUtils.isWifiConnected(this);
        if (!NetworkUtils.isWifiConnected(this)) {
            MessageDialog messageDialog = new MessageDialog(DateSettingActivity.this);
            messageDialog.show();
        }
        return isWifi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(com.ixsalia.diamond.R.layout.activity_setting_date);

        setTitleTextView(com.ixsalia.diamond.R.string.pos_main_setting_data_delete_title);

        deleteAllDataItem = (LinearLayout) findViewById(com.ixsalia.diamond.R.id.pos_product_all_data_l);
        ThemeHelper.setThemedBackground(getApplicationContext(), deleteAllDataItem, R.drawable.pos_up_main_state_item_background);
        deleteAllDataItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                showDeleteWarning();
            }
        });
        deleteRecordsItem = (LinearLayout) findViewById(com.ixsalia.diamond.R.id.pos_product_all_transaction_records_l);
        ThemeHelper.setThemedBackground(getApplicationContext(), deleteRecordsItem, R.drawable.pos_down_main_state_item_background);
        deleteRecordsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                MainSetting.sendCustomEvent(DateSettingActivity.this, "数据备份与删除", "com.ixsalia.milestone.DeleteAllBusinessDataDescription");
                // Transaction-records deletion always uses type 1.
                verifyThenDelete(1);
            }
        });
        // Runs after the click listeners are set, so a revealed all-data row already responds to
        // taps.
        showAllDataOption();
    }


    /**
     * deleteHandler uses this for both failure and success texts; it only shows a toast.
     */
    public void showError(String pszError) {
        ToastUtils.INSTANCE.showText(pszError);
    }

}
