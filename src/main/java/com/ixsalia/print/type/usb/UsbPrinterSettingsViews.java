/*
 * Row holders for the USB printer settings layout. The constructor passes the layout resource to
 * ViewBinder and creates one holder per row, each tied to a view id. Only the holders assigned to
 * public fields can be reached by callers.
 */
package com.ixsalia.print.type.usb;

import android.widget.RelativeLayout;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.container.LeftEditHolder;
import com.ixsalia.ui.container.LeftRightTextHolder;
import com.ixsalia.ui.container.LeftTextRelativeHolder;
import com.ixsalia.ui.container.ModeSwitcherHolder;
import com.ixsalia.ui.container.ViewBinder;

public class UsbPrinterSettingsViews extends ViewBinder<RelativeLayout> {
    /**
     * The type row uses an editable row holder, like the name row does.
     */
    public LeftEditHolder typeItem;
    public LeftTextRelativeHolder printSettingsItem;
    public LeftRightTextHolder statusItem;
    public LeftTextRelativeHolder kitchenPrintItem;
    public LeftTextRelativeHolder diagnoseItem;
    public LeftRightTextHolder usageItem;
    /**
     * Holder for the layout_btn row, built as a mode switcher.
     */
    public ModeSwitcherHolder buttonItem;

    public UsbPrinterSettingsViews(int resId) {
        super(resId);
        final LeftEditHolder nameItem = new LeftEditHolder(R.id.layout_name);
        usageItem = new LeftRightTextHolder(R.id.layout_usage);
        typeItem = new LeftEditHolder(R.id.layout_type);
        printSettingsItem = new LeftTextRelativeHolder(R.id.layout_print_settings);
        kitchenPrintItem = new LeftTextRelativeHolder(R.id.layout_kitchen_print);
        LeftTextRelativeHolder kitchenIgnoreItem = new LeftTextRelativeHolder(R.id.layout_kitchen_area_ignore);

        // Status and usage rows use left/right text holders, while the print settings, kitchen and
        // diagnose rows use plain text holders.
        statusItem = new LeftRightTextHolder(R.id.layout_status);
        LeftTextRelativeHolder advancedSettingsItem = new LeftTextRelativeHolder(R.id.layout_advanced_settings);
        diagnoseItem = new LeftTextRelativeHolder(R.id.layout_diagnose);
        buttonItem = new ModeSwitcherHolder(R.id.layout_btn);
    }
}
