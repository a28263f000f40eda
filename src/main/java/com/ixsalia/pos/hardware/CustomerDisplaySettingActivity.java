/*
 * Edits the customer display settings on a screen where the enable toggle, connection type, USB
 * device, serial port and baud rate each change one field of the settings object loaded from
 * CustomerDisplayConfig.instance. After most edits, bindSettings redraws the rows from that
 * object, showing or hiding rows according to the enabled flag and the connection type. The test
 * button and save both validate first and then pass the object to the config; save also persists
 * it and closes the screen. Back compares the config's settings with the edited object and asks
 * for confirmation before leaving when they differ. onCreate must register the views and
 * listeners, initialise the config and load the settings before the first bind.
 */
package com.ixsalia.pos.hardware;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import android.util.Pair;

import com.felhr.usbserial.UsbSerialDevice;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.LeftRightTextHolder;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.ui.layout.CheckBoxLayoutInMainSetting;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.helpers.ToastUtils;

import app.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.HashMap;

import me.raid.libserialport.serialport.SerialPortFinder;

public class CustomerDisplaySettingActivity extends ActivityRoot {
    /**
     * Every picker writes into this object; it stays null until onCreate loads it, so no listener
     * may act on it before then.
     */
    private CustomerDisplaySettings settings = null;
    private ActivityTitleBar views;
    private SettingViewHolder viewHolder;
    /**
     * Built lazily on the first back press that finds changes, then reused for later ones.
     */
    private ConfirmDialog confirmDialog;

    /**
     * Holds vendor and product ids in the same order as the labels shown in the USB picker, so
     * picker position i maps to entry i here.
     */
    private final ArrayList<Pair<Integer, Integer>> usbDevices = new ArrayList<>();

    // Connection types: 1 = serial port, 2 = USB
    private String getTypeName(int type) {
        // Any value other than 1 or 2 gets the unknown-type label, which bindSettings then shows
        // in the connection type row.
        switch (type) {
            case 1:
                return getString(R.string.customer_display_setting_type_serial);
            case 2:
                return getString(R.string.customer_display_setting_type_usb);
            default:
                return getString(R.string.customer_display_setting_type_unknown);
        }
    }

    /**
     * Relies on the equals of the settings class, comparing the config's current settings with the
     * object this screen edits.
     */
    private boolean isSettingChanged() {
        return !CustomerDisplayConfig.instance.getSettings().equals(settings);
    }

    /**
     * Only the field needed by the selected type is checked; for example, type 2 with no USB
     * device chosen shows the USB tip and returns false, and a missing serial port is then not
     * checked at all.
     */
    private boolean validateSettings() {
        switch (settings.getType()) {
            case 1:
                if (settings.getSerialPort() == null) {
                    ToastUtils.instance.showResource(R.string.customer_display_setting_no_serial_tip);
                    return false;
                }
                break;
            case 2:
                if (settings.getUsbDevice() == null) {
                    ToastUtils.instance.showResource(R.string.customer_display_setting_no_usb_tip);
                    return false;
                }
                break;
            default:
                // 未知的显示器类型
                ToastUtils.instance.showResource(R.string.customer_display_setting_unknown_type_tip);
                return false;
        }
        return true;
    }

    /**
     * The primary button discards edits and finishes; the right button runs save, which finishes
     * only when validation passes, so an invalid setup dismisses the dialog and leaves the screen
     * open.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, null);
            confirmDialog.setTitle(getString(R.string.sj_ok));
            confirmDialog.setLinkedMessage((CharSequence) getString(com.ixsalia.db.R.string.pos_is_saved));
            confirmDialog.getPrimaryButton().setText(getString(com.ixsalia.db.R.string.pos_product_dialog_canal));
            confirmDialog.getRightButton().setText(getString(com.ixsalia.db.R.string.pos_combo_save));
            confirmDialog.getPrimaryButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    confirmDialog.dismiss();
                    CustomerDisplaySettingActivity.this.finish();
                }
            });
            confirmDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    confirmDialog.dismiss();
                    save();
                }
            });
        }
        confirmDialog.show();
    }

    private void showUsbPicker() {
        final UsbManager mUsbManager = (UsbManager) getSystemService(USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();

        // Clearing first keeps the list aligned with the freshly built label list; without it, old
        // entries would shift the picker indices.
        usbDevices.clear();
        ArrayList<String> usbNames = new ArrayList<>();
        for (final UsbDevice device : deviceList.values()) {
            // Only devices for which UsbSerialDevice.isSupported returns true are listed. With none, the picker shows an
            // empty list.
            if (UsbSerialDevice.isSupported(device)) {
                int vendorId = device.getVendorId();
                int productId = device.getProductId();
                usbDevices.add(new Pair<>(vendorId, productId));
                // Labels are the decimal ids joined by a comma; vendorId 4 and productId 7 give
                // "4,7", the same format bindSettings shows in the USB row.
                usbNames.add(vendorId + "," + productId);
            }
        }
        new SpinnerDialog2<>(getActivity(), usbNames.toArray(new String[]{}), new SpinnerDialog2.SpinnerDialogListener() {
            @Override
            public void onItemSelected(int i) {
                // Checks the picked position against the id list before reading from it.
                if (i < usbDevices.size()) {
                    settings.setUsbDevice(usbDevices.get(i));
                    bindSettings(settings);
                }
            }
        }).show();
    }

    /**
     * Invalid settings stop here after the validation toast; otherwise the edited settings are
     * applied to the config before the number is sent, so the test uses unsaved edits, and
     * saveSettings is not called.
     */
    private void sendTestNumber() {
        if (!validateSettings())
            return;
        CustomerDisplayConfig.instance.applySettings(settings);
        CustomerDisplayConfig.instance.sendNumber(123);
        ToastUtils.instance.showResource(R.string.customer_display_test_number_sent_tip);
    }

    /**
     * The order is apply, then persist, then close; a failed validation returns early and leaves
     * the screen open with its edits.
     */
    private void save() {
        if (!validateSettings())
            return;

        CustomerDisplayConfig.instance.applySettings(settings);
        CustomerDisplayConfig.instance.saveSettings(settings);
        ToastUtils.instance.showResource(R.string.successfully_saved);
        finish();
    }

    private void setupViews() {
        views.titleText.setText(com.ixsalia.db.R.string.customer_display_settings);
        // The title bar's help button is relabelled and acts as the save button.
        views.helpButton.setText(com.ixsalia.db.R.string.pos_combo_save);
        views.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                save();
            }
        });
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                onBackPressed();
            }
        });
        viewHolder.connectionTypeLayout.leftText.getView().setText(R.string.customer_display_setting_connection_type);
        viewHolder.usbLayout.leftText.getView().setText(R.string.customer_display_setting_type_usb);
        viewHolder.serialLayout.leftText.getView().setText(R.string.serialport);
        viewHolder.baudrateLayout.leftText.getView().setText(R.string.serialport_rate);
        viewHolder.testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                sendTestNumber();
            }
        });
        // onAfterToggle runs after the checkbox has toggled; the state is read only when the
        // clicked view is an IconFontToggleButton, and the rebind shows or hides the detail rows
        // to match.
        viewHolder.enableCheckBox.setOnRootClickListener(new ToggleClickListener(getActivity(), viewHolder.enableCheckBox.getCheckBox()) {
            @Override
            protected void onAfterToggle(View v, View clickView) {
                if (clickView instanceof IconFontToggleButton) {
                    settings.setEnabled(((IconFontToggleButton) clickView).isChecked());
                    bindSettings(settings);
                }
            }
        });
        viewHolder.connectionTypeLayout.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                new SpinnerDialog2<>(getActivity(), new String[] {
                        getTypeName(1),
                        getTypeName(2),
                }, new SpinnerDialog2.SpinnerDialogListener() {
                    @Override
                    public void onItemSelected(int i) {
                        // Picker position 0 maps to type 1 (serial) and position 1 to type 2
                        // (USB); any other position also falls back to serial.
                        switch (i) {
                            case 0:
                                settings.setType(1);
                                break;
                            case 1:
                                settings.setType(2);
                                break;
                            default:
                                settings.setType(1);
                        }
                        bindSettings(settings);
                    }
                }).show();
            }
        });
        viewHolder.usbLayout.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                showUsbPicker();
            }
        });
        viewHolder.serialLayout.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The picker offers the device paths returned by SerialPortFinder at click time.
                final String[] paths = new SerialPortFinder().getAllDevicesPath();
                SpinnerDialog2 spinnerDialog;
                int selected = -1;

                // The current choice is found by matching the row's displayed text; with no match,
                // for example before any port is chosen, selected stays -1.
                String currentSelected = viewHolder.serialLayout.rightText.getView().getText().toString().trim();
                for (int i = 0; i < paths.length; ++i)
                    if (paths[i].equals(currentSelected)) {
                        selected = i;
                        break;
                    }

                spinnerDialog = new SpinnerDialog2<>(CustomerDisplaySettingActivity.this, paths, new SpinnerDialog2.SpinnerDialogListener() {
                    @Override
                    public void onItemSelected(int i) {
                        // The text and the settings field are updated directly here, with no
                        // rebind, because nothing else on screen depends on the port.
                        viewHolder.serialLayout.rightText.getView().setText(paths[i]);
                        settings.setSerialPort(paths[i]);
                    }
                });
                spinnerDialog.setSelectedIndex(selected);
                spinnerDialog.show();
            }
        });
        viewHolder.baudrateLayout.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                SpinnerDialog2 spinnerDialog;
                int selected = -1;
                // A fixed list of baud rates; every entry is a plain integer string, so the
                // parseInt below always gets a digit string.
                final String[] rates = new String[] {
                        "2400",
                        "4800",
                        "9600",
                        "19200",
                        "38400",
                        "57600",
                        "115200",
                        "230400",
                        "460800",
                        "500000",
                };

                // The current rate is preselected by matching the row text that bindSettings
                // filled from the stored rate; for example, a stored 9600 preselects index 2.
                String currentSelected = viewHolder.baudrateLayout.rightText.getView().getText().toString().trim();
                for (int i = 0; i < rates.length; ++i)
                    if (rates[i].equals(currentSelected)) {
                        selected = i;
                        break;
                    }

                spinnerDialog = new SpinnerDialog2<>(CustomerDisplaySettingActivity.this, rates, new SpinnerDialog2.SpinnerDialogListener() {
                    @Override
                    public void onItemSelected(int i) {
                        viewHolder.baudrateLayout.rightText.getView().setText(rates[i]);
                        settings.setBaudRate(Integer.parseInt(rates[i]));
                    }
                });
                spinnerDialog.setSelectedIndex(selected);
                spinnerDialog.show();
            }
        });
    }

    /**
     * Leaving with edits shows the save-or-discard dialog instead of going back.
     */
    @Override
    public void onBackPressed() {
        if (isSettingChanged())
            showConfirmDialog();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before SettingViewHolder.inflate sets the content view,
        // as Android requires.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        viewHolder = SettingViewHolder.inflate(getWindow());
        views = ActivityTitleBar.attachToActivity(this);
        CommonUtil.initActivity(this);

        // The listeners are registered before settings is loaded; they read the field only when
        // clicked, after onCreate has finished.
        setupViews();
        // The config is initialised before its settings are read, so getSettings returns what init
        // loaded.
        CustomerDisplayConfig.instance.init();
        settings = CustomerDisplayConfig.instance.getSettings();
        bindSettings(settings);
    }

    /**
     * A disabled state hides every detail row and the test button; an enabled state shows the type
     * row, the baud row and the test button, plus the USB row for type 2 or the serial row for
     * type 1, hiding the other one.
     */
    private void bindSettings(CustomerDisplaySettings settings) {
        boolean enable = settings.isEnabled();
        viewHolder.enableCheckBox.setChecked(enable);
        viewHolder.baudrateLayout.rightText.getView().setText(settings.getBaudRate() + "");
        viewHolder.connectionTypeLayout.rightText.getView().setText(getTypeName(settings.getType()));
        if (!settings.enabled) {
            ThemeHelper.setThemedBackground(getApplicationContext(), viewHolder.enableCheckBox, com.ixsalia.db.R.drawable.pos_round_main_state_item_background);
            viewHolder.connectionTypeLayout.getView().setVisibility(View.GONE);
            viewHolder.serialLayout.getView().setVisibility(View.GONE);
            viewHolder.baudrateLayout.getView().setVisibility(View.GONE);
            viewHolder.usbLayout.getView().setVisibility(View.GONE);
            viewHolder.testButton.setVisibility(View.GONE);
        }else {
            ThemeHelper.setThemedBackground(getApplicationContext(), viewHolder.enableCheckBox, com.ixsalia.db.R.drawable.pos_up_main_state_item_background);
            viewHolder.connectionTypeLayout.getView().setVisibility(View.VISIBLE);
            ThemeHelper.setThemedBackground(getApplicationContext(), viewHolder.connectionTypeLayout.getView(), com.ixsalia.db.R.drawable.pos_updown_main_state_item_background);
            viewHolder.baudrateLayout.getView().setVisibility(View.VISIBLE);
            ThemeHelper.setThemedBackground(getApplicationContext(), viewHolder.baudrateLayout.getView(), com.ixsalia.db.R.drawable.pos_down_main_state_item_background);
            viewHolder.testButton.setVisibility(View.VISIBLE);
            switch (settings.getType()) {
                case 2:
                    // With no USB device chosen, the row keeps whatever text it had before.
                    if (settings.getUsbDevice() != null)
                        viewHolder.usbLayout.rightText.getView().setText(
                                String.valueOf(settings.getUsbDevice().first) + "," +
                                        String.valueOf(settings.getUsbDevice().second));
                    viewHolder.usbLayout.getView().setVisibility(View.VISIBLE);
                    ThemeHelper.setThemedBackground(getApplicationContext(), viewHolder.usbLayout.getView(), com.ixsalia.db.R.drawable.pos_updown_main_state_item_background);
                    viewHolder.serialLayout.getView().setVisibility(View.GONE);
                    break;
                case 1:
                    viewHolder.serialLayout.rightText.getView().setText(settings.getSerialPort());
                    viewHolder.serialLayout.getView().setVisibility(View.VISIBLE);
                    ThemeHelper.setThemedBackground(getApplicationContext(), viewHolder.serialLayout.getView(), com.ixsalia.db.R.drawable.pos_updown_main_state_item_background);
                    viewHolder.usbLayout.getView().setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Each LeftRightTextHolder is created with its container id, and bindLayout later attaches it
     * to the view found under that id.
     */
    private static class SettingViewHolder {
        View rootView;
        CheckBoxLayoutInMainSetting enableCheckBox;
        LeftRightTextHolder connectionTypeLayout = new LeftRightTextHolder(R.id.layout_type);
        LeftRightTextHolder usbLayout = new LeftRightTextHolder(R.id.layout_usb);
        LeftRightTextHolder serialLayout = new LeftRightTextHolder(R.id.layout_serialport);
        LeftRightTextHolder baudrateLayout = new LeftRightTextHolder(R.id.layout_baudrate);
        Button testButton;

        public SettingViewHolder(View root) {
            rootView = root;
            enableCheckBox = ViewUtils.findView(root, R.id.cblCustomerDisplay);
            bindLayout(connectionTypeLayout);
            bindLayout(usbLayout);
            bindLayout(serialLayout);
            bindLayout(baudrateLayout);
            testButton = ViewUtils.findView(root, R.id.btn_test_customer_display);
        }

        private void bindLayout(ViewBinder viewBinder) {
            viewBinder.bindViews(ViewUtils.findView(rootView, viewBinder.getLayoutId()));
        }

        /**
         * Inflates the settings layout, installs it as the window's content and wraps it in a
         * holder.
         */
        public static SettingViewHolder inflate(Window window) {
            View root = View.inflate(window.getContext(), R.layout.setting_display, null);
            window.setContentView(root);
            return new SettingViewHolder(root);
        }
    }
}
