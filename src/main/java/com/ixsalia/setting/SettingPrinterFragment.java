/*
 * Hardware section of the settings page. onCreateView wires each row of the printer layout to its
 * settings or preview screen and hides rows whose feature is off. It also keeps the hint TextViews
 * in fields. The delivery and socket rows take their visibility from app and database flags, read
 * once each time the view is created. onStart then hides all seven hints each time the fragment
 * starts, whatever visibility the layout gives them.
 */
package com.ixsalia.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.hardware.PeripheralDeviceListActivity;
import com.ixsalia.pos.hardware.CustomerDisplaySettingActivity;
import com.ixsalia.print.PrinterSettingsActivity;
import com.ixsalia.print.cardreader.CardReaderSearchActivity;
import com.ixsalia.print.dualscreen.DualScreenSettingsActivity;
import com.ixsalia.print.usage.delivery.DeliveryPreviewActivity;
import com.ixsalia.print.usage.kitchen.KitchenPreviewActivity;
import com.ixsalia.print.usage.receipt.ReceiptPreviewActivity;
import com.ixsalia.print.usage.templatetag.TemplateTagPreviewActivity;
import com.ixsalia.socket.HardwareSockerSettingActivity;
import com.ixsalia.ui.FragmentRoot;

import app.pay.config.AppConfig;

public class SettingPrinterFragment extends FragmentRoot {
    /**
     * These hint views are found in onCreateView and hidden in onStart; the lifecycle runs onStart
     * after view creation, so the fields are set by then.
     */
    private TextView printersHintText;
    private TextView receiptHintText;
    private TextView tagHintText;
    private TextView kitchenHintText;
    private TextView cardReaderHintText;
    private TextView displayHintText;
    private TextView screenHintText;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pos_setting_printer, null);
        // Every device row except the USB entry is looked up inside this printers container rather
        // than on the root view.
        View printersView = view.findViewById(R.id.printers_l);
        printersView.findViewById(R.id.printers).setOnClickListener(new ActivityLaunchClickListener(getActivity(), PrinterSettingsActivity.class, null));
        printersView.findViewById(R.id.usage_receipt).setOnClickListener(new ActivityLaunchClickListener(getActivity(), ReceiptPreviewActivity.class, null));
        printersView.findViewById(R.id.usage_tag).setOnClickListener(new ActivityLaunchClickListener(getActivity(), TemplateTagPreviewActivity.class,null));
        printersView.findViewById(R.id.usage_kitchen).setOnClickListener(new ActivityLaunchClickListener(getActivity(), KitchenPreviewActivity.class,null));
        printersView.findViewById(R.id.usage_delivery).setOnClickListener(new ActivityLaunchClickListener(getActivity(), DeliveryPreviewActivity.class,null));
        printersView.findViewById(R.id.card_reader).setOnClickListener(new ActivityLaunchClickListener(getActivity(), CardReaderSearchActivity.class,null));
        printersView.findViewById(R.id.display_settings).setOnClickListener(new ActivityLaunchClickListener(getActivity(), CustomerDisplaySettingActivity.class,null));
        printersView.findViewById(R.id.screen_settings).setOnClickListener(new ActivityLaunchClickListener(getActivity(), DualScreenSettingsActivity.class,"100009"));
        printersView.findViewById(R.id.weight_setting).setOnClickListener(new ActivityLaunchClickListener(getActivity(), ScaleSettingActivity.class));
        printersView.findViewById(R.id.queuing_machine_setting).setOnClickListener(new ActivityLaunchClickListener(getActivity(), QueuingMachineSettingActivity.class));

        // The delivery row keeps its click listener but is hidden when AppConfig reports delivery
        // disabled.
        if (!AppConfig.getInstance().isDeliveryEnabled()) {
            printersView.findViewById(R.id.usage_delivery).setVisibility(View.GONE);
        }
        printersHintText = view.findViewById(R.id.function_hint_printers);
        receiptHintText = view.findViewById(R.id.function_hint_usage_receipt);
        tagHintText = view.findViewById(R.id.function_hint_usage_tag);
        kitchenHintText = view.findViewById(R.id.function_hint_usage_kitchen);
        cardReaderHintText = view.findViewById(R.id.function_hint_card_reader);
        displayHintText = view.findViewById(R.id.function_hint_display_settings);
        screenHintText = view.findViewById(R.id.function_hint_screen_settings);

        View socketDeviceView = printersView.findViewById(R.id.socket_device_l);
        // The socket device row gets a listener only when the database helper reports socket
        // devices enabled; otherwise it is only hidden.
        if (RootApplication.getDbHelper().isSocketDeviceEnabled()) {
            socketDeviceView.setVisibility(View.VISIBLE);
            socketDeviceView.setOnClickListener(new ActivityLaunchClickListener(getActivity(), HardwareSockerSettingActivity.class, null));
        } else {
            socketDeviceView.setVisibility(View.GONE);
        }

        // Unlike the flag-driven rows above, the USB devices row is set to gone unconditionally.
        View usbDevices = view.findViewById(R.id.usbDevices);
        usbDevices.setVisibility(View.GONE);
        usbDevices.setOnClickListener(new ActivityLaunchClickListener(getActivity(), PeripheralDeviceListActivity.class, null));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the hint views are hidden again each time the fragment
        // returns to the screen.
        printersHintText.setVisibility(View.GONE);
        receiptHintText.setVisibility(View.GONE);
        tagHintText.setVisibility(View.GONE);
        kitchenHintText.setVisibility(View.GONE);
        cardReaderHintText.setVisibility(View.GONE);
        displayHintText.setVisibility(View.GONE);
        screenHintText.setVisibility(View.GONE);
    }
}
