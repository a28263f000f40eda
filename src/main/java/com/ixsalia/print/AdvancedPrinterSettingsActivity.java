/*
 * Lets the user edit the advanced options of one printer configuration and hands the edited
 * configuration back to the caller. The caller starts it with the intent from createIntent.
 * onCreate builds the views, fills them from the passed configuration, then attaches listeners
 * that write every toggle change straight into printerInfo. finish returns that same object as the
 * activity result under the same "printerInfo" key.
 */
package com.ixsalia.print;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.serial.SerialPrinter;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.LeftToggleHolder;
import com.ixsalia.util.CommonUtil;

import app.theme.ThemeHelper;

public class AdvancedPrinterSettingsActivity extends ActivityRoot {
    /**
     * Configuration being edited; it is read from the launching intent and changed in place by the
     * toggle listeners until finish returns it.
     */
    PrinterConfig printerInfo;
    SettingsViews views;
    ActivityTitleBar titleBar;

    private void loadPrinterInfo() {
        printerInfo = (PrinterConfig) getIntent().getSerializableExtra("printerInfo");
        // This runs before setListeners, so setting the initial checked state here neither fires
        // the listeners nor records a tracked click.
        views.supportRasterRow.toggleButton.getView().setChecked(printerInfo.isSupportRaster());
        // Only serial printers expose the hardware flow control setting; for them the row shows
        // the stored value.
        if (printerInfo instanceof SerialPrinter) {
            views.flowControlRow.toggleButton.getView().setChecked(((SerialPrinter) printerInfo).isUseHardwareFlowControl());
        } else {
            // Hardware flow control only applies to serial printers
            views.flowControlRow.getView().setVisibility(View.GONE);
            // With the lower row gone, the raster row is the only item left, so setupViews'
            // top-of-group background is replaced with the fully rounded one. This relies on
            // setupViews running first.
            ThemeHelper.setThemedBackground(getApplicationContext(), views.supportRasterRow.getView(), com.ixsalia.db.R.drawable.pos_round_main_state_item_background);
        }
    }

    /**
     * The config is stored as a Serializable extra, which loadPrinterInfo reads back under the
     * same key.
     */
    public static Intent createIntent(Context context, PrinterConfig printerInfo) {
        Intent intent = new Intent(context, AdvancedPrinterSettingsActivity.class);
        intent.putExtra("printerInfo", printerInfo);
        return intent;
    }

    private void setListeners() {
        views.supportRasterRow.toggleButton.getView().setOnCheckedChangeListener((buttonView, isChecked) -> {
            TrackViewHelper.trackViewOnClick(buttonView);
            // Each change is written at once, so the toggle's state when the activity finishes is
            // what the caller receives.
            printerInfo.setSupportRaster(isChecked);
        });

        // The cast assumes a SerialPrinter; for any other printer type loadPrinterInfo hides this
        // row, so the toggle is not shown.
        views.flowControlRow.toggleButton.getView().setOnCheckedChangeListener((buttonView, isChecked) -> {
            TrackViewHelper.trackViewOnClick(buttonView);
            ((SerialPrinter) printerInfo).setUseHardwareFlowControl(isChecked);
        });
    }

    private void setupViews() {
        // The two rows are styled as a grouped pair, top and bottom; loadPrinterInfo may later
        // restyle the top row.
        ThemeHelper.setThemedBackground(getApplicationContext(), views.supportRasterRow.getView(), com.ixsalia.db.R.drawable.pos_up_main_state_item_background);
        views.supportRasterRow.leftText.getView().setText(getString(com.ixsalia.diamond.R.string.printer_settings_support_raster));
        ThemeHelper.setThemedBackground(getApplicationContext(), views.flowControlRow.getView(), com.ixsalia.db.R.drawable.pos_down_main_state_item_background);
        views.flowControlRow.leftText.getView().setText(com.ixsalia.diamond.R.string.printer_settings_use_hardware_flow_control_label);
        titleBar.titleText.setText(getString(com.ixsalia.diamond.R.string.printer_settings_advanced_settings));
        titleBar.helpButton2.setVisibility(View.GONE);
        titleBar.helpButton.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        // Every way of finishing, including back navigation, reports RESULT_OK with the possibly
        // edited configuration.
        Intent data = new Intent();
        data.putExtra("printerInfo", printerInfo);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before SettingsViews.create sets the content view, because Android
        // rejects window feature requests after content has been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        views = SettingsViews.create(getWindow());
        titleBar = ActivityTitleBar.attachToActivity(this);
        CommonUtil.initActivity(this);
        // Order matters here. setupViews applies the default backgrounds, then loadPrinterInfo may
        // override them and sets the initial toggle states, and only then are listeners attached.
        setupViews();
        loadPrinterInfo();
        setListeners();
    }

    /**
     * Holds the two toggle rows; each holder knows its own layout id and binds its child views
     * from the inflated content.
     */
    private static class SettingsViews {
        LeftToggleHolder supportRasterRow = new LeftToggleHolder(com.ixsalia.diamond.R.id.layout_support_raster);
        LeftToggleHolder flowControlRow = new LeftToggleHolder(com.ixsalia.diamond.R.id.layout_flow_control);

        public SettingsViews(View content) {
            supportRasterRow.bindViews(content.findViewById(supportRasterRow.getLayoutId()));
            flowControlRow.bindViews(content.findViewById(flowControlRow.getLayoutId()));
        }

        public static SettingsViews create(Window window) {
            // Inflated without a parent and then installed as the window's whole content, so both
            // rows can be looked up from this root.
            View content = View.inflate(window.getContext(), com.ixsalia.diamond.R.layout.activity_advanced_printer_settings, null);
            window.setContentView(content);

            return new SettingsViews(content);
        }
    }
}
