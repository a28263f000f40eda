/*
 * Screen that lists the peripheral devices returned by HardwareMonitorDialog.loadItems, with clear
 * buttons enabled. The list reloads on every resume and whenever the broadcast receiver reports a
 * device event; that receiver is registered only while the screen is resumed. Clearing deletes the
 * stored entry and drops its row. Viewing routes types 3, 5, 6 and 10 to a printer intent or a
 * settings screen.
 */
package com.ixsalia.hardware;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.ixsalia.diamond.R;
import com.ixsalia.pos.hardware.CustomerDisplaySettingActivity;
import com.ixsalia.print.cardreader.CardReaderSearchActivity;
import com.ixsalia.setting.ScaleSettingActivity;
import com.ixsalia.ui.ActivityRoot;

import app.theme.ThemeHelper;

public final class PeripheralDeviceListActivity extends ActivityRoot {

    private PeripheralDeviceAdapter adapter;
    private BroadcastReceiver receiver;

    /**
     * Does nothing until onCreate has built the adapter.
     */
    private void refreshDevices() {
        if (adapter != null) {
            adapter.updateDevices(HardwareMonitorDialog.loadItems(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_peripheral_device_list);
        setTitleTextView(R.string.hardware_external_usb_list);
        ThemeHelper.setThemedBackground(this, findViewById(R.id.peripheral_device_root), com.ixsalia.db.R.drawable.wallpaper_background);
        // Passing true lets rows of unsupported types show a clear button.
        adapter = new PeripheralDeviceAdapter(this, true, new PeripheralDeviceAdapter.DeviceActionListener() {
            @Override
            public void onView(HardwareMonitorDialog.DeviceItem item) {
                openDeviceScreen(item);
            }

            @Override
            public void onClear(HardwareMonitorDialog.DeviceItem item) {
                // Deletes the stored record first, then removes only that row instead of reloading
                // the whole list.
                HardwareMonitorDialog.deleteById(PeripheralDeviceListActivity.this, item);
                adapter.removeDevice(item);
            }

            @Override
            public boolean canView(HardwareMonitorDialog.DeviceItem item) {
                // These are exactly the types for which openDeviceScreen starts a screen. Any
                // other type falls through to its default return.
                return item.type == 3
                        || item.type == 5
                        || item.type == 6
                        || item.type == 10;
            }
        });
        ((ListView) findViewById(R.id.peripheral_device_list)).setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume. Setting the field to null lets the next resume
        // register a fresh receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDevices();
        // The null check stops a second receiver from being registered if onResume runs without a
        // matching onPause.
        if (receiver == null) {
            receiver = HardwareMonitorDialog.createReceiver(
                    this,
                    (action, device) -> refreshDevices()
            );
            registerReceiver(receiver, HardwareMonitorDialog.createFilter());
        }
    }

    private void openDeviceScreen(HardwareMonitorDialog.DeviceItem item) {
        // Type 3 opens an intent built from the item's identifier instead of a fixed activity
        // class.
        if (item.type == 3) {
            startActivity(HardwareMonitorDialog.findPrinterIntent(this, item.identifier));
            return;
        }

        Class<?> targetActivity;
        switch (item.type) {
            case 5:
                targetActivity = ScaleSettingActivity.class;
                break;
            case 6:
                targetActivity = CustomerDisplaySettingActivity.class;
                break;
            case 10:
                targetActivity = CardReaderSearchActivity.class;
                break;
            // Types not listed here open nothing.
            default:
                return;
        }
        startActivity(new Intent(this, targetActivity));
    }
}
