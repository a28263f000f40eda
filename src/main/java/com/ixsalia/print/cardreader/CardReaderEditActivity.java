/*
 * Shows one bound card reader, with its usage, type and connection status, and offers buttons to
 * reset it and to test a read. It reuses the USB printer settings layout through
 * UsbPrinterSettingsViews and hides the three items that only printers use. onCreate reads the
 * ReaderBinding from the "selection" extra and hands it to CardReaderController, which then drives
 * the screen through the CardReaderView callbacks. setConnected, showCode and showNoCode post
 * their work through runOnMainThread. Between onStart and onStop a broadcast receiver passes USB
 * attach, permission and detach events to the same controller.
 */
package com.ixsalia.print.cardreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.jaldevia.TrackLogger;
import com.ixsalia.print.PrintTextBuilder;
import com.ixsalia.print.R;
import com.ixsalia.print.type.usb.UsbPrinterSettingsViews;
import com.ixsalia.ui.container.AbstractActivity;
import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.ToastUtils;

public class CardReaderEditActivity extends AbstractActivity implements CardReaderView{

    /**
     * Holds the settings screen items; onCreate binds it to the inflated layout before initViews
     * or setListeners touch any item.
     */
    private UsbPrinterSettingsViews views = new UsbPrinterSettingsViews(R.id.content);
    /**
     * Created with the activity itself and shared by the receiver, the click handlers and the view
     * callbacks; onCreate calls bind on it.
     */
    private CardReaderController presenter = new CardReaderController(this, this);

    /**
     * Sends attach events with a non-null "device" extra to onDeviceChanged, sends permission
     * results to onConnectionChanged, and makes detach events trigger a plain refresh. Any
     * exception while handling an event is logged rather than thrown out of onReceive.
     */
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                    UsbDevice mUsbDevice = (UsbDevice) intent.getParcelableExtra("device");
                    if (mUsbDevice != null) {
                        presenter.onDeviceChanged(mUsbDevice);
                    }
                } else if (action.equals("com.ixsalia.USB_PERMISSION")) {
                    // The extra is unboxed straight to boolean, so a missing "permission" value
                    // throws, and the catch below logs it.
                    boolean permit = (boolean) intent.getExtras().get("permission");
                    presenter.onConnectionChanged(permit);
                } else if (action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                    // The detached device is not read here; the controller just refreshes.
                    presenter.refresh();
                }
            } catch (Exception e) {
                TrackLogger.logThrowable(e);
            }
        }
    };

    /**
     * Sets the custom title, hides its help button and makes back finish the screen. It then
     * styles and labels the usage, type and status items and hides the printer-only items.
     */
    private void initViews() {
        ((TextView) findViewById(com.ixsalia.db.R.id.ui_titlebar_txt)).setText(com.ixsalia.vip.R.string.card_reader_type_usb);
        findViewById(com.ixsalia.db.R.id.ui_titlebar_help_btn).setVisibility(View.GONE);
        findViewById(com.ixsalia.db.R.id.ui_titlebar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.ixsalia.track.util.TrackViewHelper.trackViewOnClick(v);
                finish();
            }
        });

        views.usageItem.getView().setBackgroundResource(com.ixsalia.db.R.drawable.shape_rounded_rectangle_only_click);
        views.typeItem.getView().setBackgroundResource(com.ixsalia.db.R.drawable.shape_rounded_rectangle_up);
        views.statusItem.getView().setBackgroundResource(com.ixsalia.db.R.drawable.shape_rounded_rectangle_down_click);

        views.kitchenPrintItem.getView().setVisibility(View.GONE);
        views.printSettingsItem.getView().setVisibility(View.GONE);
        views.diagnoseItem.getView().setVisibility(View.GONE);

        setViewText(views.usageItem.leftText.getView(), getString(com.ixsalia.vip.R.string.card_reader_usage));
        setViewText(views.typeItem.leftText.getView(), getString(com.ixsalia.vip.R.string.card_reader_type));
        setViewText(views.statusItem.leftText.getView(), getString(com.ixsalia.vip.R.string.card_reader_status));


        // The test-print button is relabelled as a test read, and its clicks go to onReadClick.
        setViewText(views.buttonItem.editModeButtons.testPrintButton.getView(), getString(com.ixsalia.vip.R.string.card_reader_test_read));

        // A color state list is used so that setActivated in setConnected changes the status text
        // color as well as its text.
        views.statusItem.rightText.getView().setTextColor(getResources().getColorStateList(com.ixsalia.db.R.color.activable_text_color));
    }

    private void onResetClick() {
        presenter.release();
    }

    /**
     * Registers only while no reader is connected, so tapping the status of a connected reader
     * does nothing.
     */
    private void onConnectClick() {
        if (!presenter.isReaderConnected()) {
            presenter.register();
        }
    }

    private void showUsageDialog() {
        // The list order matters: position 0 is the IC string and maps to USAGE_IC, and position 1
        // is the magnetic string and maps to USAGE_MAGNETIC.
        SpinnerDialog2<String> usageDialog = new SpinnerDialog2<>(this, new String[]{
                getString(com.ixsalia.vip.R.string.card_reader_usage_ic),
                getString(com.ixsalia.vip.R.string.card_reader_usage_magnetic)
        }, new SpinnerDialog2.SpinnerDialogListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        presenter.setUsage(CardUsage.USAGE_IC);
                        break;
                    case 1:
                        presenter.setUsage(CardUsage.USAGE_MAGNETIC);
                        break;
                }
            }

            @Override
            public void onConfirm(boolean confirm) {
                DialogCallbacks.dispatchResult(this, confirm);
            }
        });
        usageDialog.setTitleText(getString(com.ixsalia.diamond.R.string.pos_printer_setting_select_use_type));
        usageDialog.show();
    }

    private void onReadClick() {
        // A null usage, or any usage code other than 2, falls through to presenter.loadView.
        CardUsage usage = presenter.getUsage();
        // usage code 2 reads through a manual input dialog
        if (usage != null && usage.getCode() == 2) {
            showSelectionDialog();
        } else {
            presenter.loadView();
        }
    }

    private void showSelectionDialog() {
        new ReaderInputDialog(this).show();
    }

    /**
     * Tapping the empty background hides the soft keyboard. Status taps connect, usage taps open
     * the usage dialog, delete resets the reader and the test button starts a read.
     */
    private void setListeners() {
        views.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.ixsalia.track.util.TrackViewHelper.trackViewOnClick(v);
                SoftInputUtils.INSTANCE.hideSoftInput(CardReaderEditActivity.this);
            }
        });
        views.statusItem.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.ixsalia.track.util.TrackViewHelper.trackViewOnClick(v);
                onConnectClick();
            }
        });
        views.usageItem.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.ixsalia.track.util.TrackViewHelper.trackViewOnClick(v);
                showUsageDialog();
            }
        });
        views.buttonItem.editModeButtons.deleteButton.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.ixsalia.track.util.TrackViewHelper.trackViewOnClick(v);
                onResetClick();
            }
        });
        views.buttonItem.editModeButtons.testPrintButton.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.ixsalia.track.util.TrackViewHelper.trackViewOnClick(v);
                onReadClick();
            }
        });
    }

    @Override
    public void setName(String name) {

    }

    @Override
    public void setConnected(final boolean connected) {
        // If connected is true, the status reads connected and is activated; otherwise it is
        // deactivated and reads disconnected.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    views.statusItem.rightText.getView().setText(com.ixsalia.vip.R.string.printer_connected);
                    views.statusItem.rightText.getView().setActivated(true);
                } else {
                    views.statusItem.rightText.getView().setActivated(false);
                    views.statusItem.rightText.getView().setText(getString(com.ixsalia.vip.R.string.printer_disconnected));
                }
            }
        });
    }

    @Override
    public void setType(int type) {
        views.typeItem.editText.getView().setText(PrintTextBuilder.getCardReaderTypeName(type));
    }

    @Override
    public void setMode(int mode) {

        // These two fields are disabled whatever mode value comes in.
        views.statusItem.rightText.getView().setEnabled(false);
        views.typeItem.editText.getView().setEnabled(false);
    }

    @Override
    public void setUsage(CardUsage mode) {
        views.usageItem.rightText.getView().setText(PrintTextBuilder.getCardReaderUsageName(mode));
    }

    @Override
    public void showCode(final String code) {
        // When presenter.getState() is 2, the edit-mode test button is enabled again; in any other
        // state, the new-mode save button is. Either way, the read code is shown as a toast.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (presenter.getState() == 2) {
                    views.buttonItem.editModeButtons.testPrintButton.getView().setEnabled(true);
                } else {
                    views.buttonItem.newModeButtons.savePrintButton.getView().setEnabled(true);
                }
                ToastUtils.INSTANCE.show(CardReaderEditActivity.this, code);
            }
        });
    }

    @Override
    public void showNoCode() {
        // Enables the same button as showCode, using the same state check, and shows the
        // read-failed message instead of a code.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (presenter.getState() == 2) {
                    views.buttonItem.editModeButtons.testPrintButton.getView().setEnabled(true);
                } else {
                    views.buttonItem.newModeButtons.savePrintButton.getView().setEnabled(true);
                }
                ToastUtils.INSTANCE.showResource(com.ixsalia.vip.R.string.card_reader_read_failed);
            }
        });
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView. setFeatureInt,
        // called after it, installs the custom title bar layout that initViews then fills.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(com.ixsalia.diamond.R.layout.activity_usb_printer_edit);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.db.R.layout.ui_titlebar);

        // Binding has to happen before initViews and setListeners, because both read items from
        // views.
        views.bindViews(findViewById(views.getLayoutId()));

        initViews();
        setListeners();
        // CardReaderSearchActivity.openEditor puts the binding under this key. bind runs last, so
        // any callbacks it triggers find the views ready.
        ReaderBinding binding = (ReaderBinding) getIntent().getSerializableExtra("selection");
        presenter.bind(binding);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        usbFilter.addAction("com.ixsalia.USB_PERMISSION");
        // Registered here and unregistered in onStop, so USB events only reach the controller
        // while the screen is started.
        registerReceiver(usbReceiver, usbFilter);
    }

    @Override
    protected void onStop() {
        // Any exception from unregistering is ignored, so onStop always reaches super.onStop.
        try {
            unregisterReceiver(usbReceiver);
        } catch (Exception e) {
        }
        super.onStop();
    }
}
