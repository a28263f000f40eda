/*
 * Activity that shows one of two table-code export fragments in a container and swaps them through
 * replaceFragment. The intent extra tableNoMode, 2 by default, and the shop's table-management
 * setting together choose the first fragment and which toolbar buttons appear. With management on
 * and tableNoMode 2 it shows NewTableCodeExportFragment plus a shortcut to the table list.
 * Otherwise ScanOrderExportFragment is shown and receives tableNoMode as an argument. currentMode
 * and currentFragment track what is displayed, and a back press asks for confirmation when that
 * fragment is a SettingsSection reporting isReady.
 */
package com.ixsalia.scanorder.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.pos.features.ScanOrderExportFragment;
import com.ixsalia.pos.settings.SettingsSection;
import com.ixsalia.scan_order_module.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.MessagePopup;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.log.Logger2;

public class TableCodeExportActivity extends ActivityRoot {
    ActivityTitleBar toolbar;
    TableCodeViews contentViews;
    FragmentManager fragmentManager;
    /**
     * Read from the intent with a default of 2. It decides both the fragment shown and the toolbar
     * buttons.
     */
    private int tableNoMode;
    /**
     * 0、默认加载页面
     * 1、NewTableCodeExportFragment
     * 2、ScanOrderExportFragment
     */
    int currentMode = 0;
    Fragment currentFragment = null;

    boolean tableManagementEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before the content view is set, so this comes before
        // the layout is inflated and the title bar is attached.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        contentViews = TableCodeViews.create(this);
        toolbar = ActivityTitleBar.attachToActivity(this);
        CommonUtil.initActivity(this);

        tableManagementEnabled = AppConfiguration.ShopSettingsHolder().isTableManagementEnabled();
        fragmentManager = getSupportFragmentManager();

        tableNoMode = getIntent().getIntExtra("tableNoMode", 2);

        setupViews();
        setListeners();

        // For example, management on with tableNoMode 2 opens mode 1. Management off, or any other
        // tableNoMode, opens mode 2.
        if (tableManagementEnabled && tableNoMode == 2)
            replaceFragment(1);
        else
            replaceFragment(2);
    }

    @Override
    public void onBackPressed() {
        // While in mode 0 nothing has been loaded yet, so back simply finishes.
        if (currentMode != 0 && currentFragment != null) {
            if (currentFragment instanceof SettingsSection
                    && ((SettingsSection) currentFragment).isReady()) {
                // Passing -1 tells the dialog to finish the activity on confirm instead of
                // switching fragments.
                showExitingDialog((SettingsSection) currentFragment, -1);
                return;
            }
        }
        finish();
    }

    private void replaceFragment(int mode) {
        // Picking the mode already shown does nothing, so no duplicate transaction is committed.
        if (mode == currentMode) return;
        Fragment newFragment = null;
        switch (mode) {
            case 1:
                newFragment = new NewTableCodeExportFragment();
                break;
            case 2:
                newFragment = new ScanOrderExportFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("tableNoMode", tableNoMode);
                newFragment.setArguments(bundle);
                break;
        }
        // Modes other than 1 and 2 are logged, and the current fragment stays in place.
        if (newFragment == null) {
            Logger2.INSTANCE.log("error", "create fragment failed?");
            return;
        }
        // The mode fields are updated before the transaction is committed.
        currentFragment = newFragment;
        currentMode = mode;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(contentViews.fragmentContainer.getId(), newFragment);
        transaction.commit();
    }

    private void showExitingDialog(SettingsSection section, final int mode) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // A positive mode switches fragments and -1 finishes the activity. onCancel saves
                // the section instead, and the activity stays open.
                if (mode > 0) {
                    replaceFragment(mode);
                } else if (mode == -1) {
                    finish();
                }
            }

            @Override
            public void onCancel() {
                section.save();
            }

            @Override
            public void onExtra() {
            }
        });

        confirmDialog.setTitle(getString(R.string.pos_quit_save_hint_dialog_title));
        confirmDialog.setLinkedMessage(getString(R.string.pos_export_tip2));
        confirmDialog.setRightButtonText(getString(R.string.pos_pay_print_no_title));
        confirmDialog.setButtonLabel(getString(R.string.pos_pay_print_yes_title));
        confirmDialog.show();
    }

    public void setListeners() {
        toolbar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                onBackPressed();
            }
        });
        toolbar.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                new MessagePopup(TableCodeExportActivity.this);
                String s = getString(R.string.pos_instruction_qrcode_setting);
                // Shows the QR code setting instructions anchored at the tapped help button.
                MessagePopup.show(TableCodeExportActivity.this, s, v);
            }
        });
    }

    public void setupViews() {
        toolbar.titleText.setText(getString(R.string.scan_code_to_order_export_table_no));
        toolbar.helpButton.setText(getString(R.string.export_table_no_titlebar_help));
        // The help button appears only when table management is off and tableNoMode is 0.
        if (tableManagementEnabled || tableNoMode != 0) {
            toolbar.helpButton.setVisibility(View.GONE);
        } else {
            toolbar.helpButton.setVisibility(View.VISIBLE);
        }
        // Uses the same condition as the first fragment choice in onCreate, so the
        // table-management shortcut appears together with NewTableCodeExportFragment.
        if (tableManagementEnabled && tableNoMode == 2) {
            toolbar.helpButton2.setVisibility(View.VISIBLE);
            toolbar.helpButton2.setText(R.string.table_management);
            toolbar.helpButton2.setOnClickListener(v -> {
                TrackViewHelper.trackViewOnClick(v);
                // Opens the table list screen, named by its class string.
                CommonUtil.startActivityByName(getActivity(), "com.ixsalia.newopentable.table.TableListActivity");
            });
        } else {
            toolbar.helpButton2.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the fragment container of the inflated layout. create inflates the layout and sets it
     * as the content view in one step.
     */
    public static class TableCodeViews {
        public static final int layoutId = R.layout.activity_scan_order_table_no_export;

        public ViewGroup fragmentContainer;

        public TableCodeViews(View view) {
            fragmentContainer = (ViewGroup) ViewUtils.findView(view, R.id.fragment_container);
        }

        public static TableCodeViews create(Activity act) {
            View view = LayoutInflater.from(act).inflate(layoutId, null);
            act.setContentView(view);
            return new TableCodeViews(view);
        }
    }
}
