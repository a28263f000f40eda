package com.ixsalia.pos.industry.weiorder;

import com.ixsalia.ui.container.UiContainer;

/** A scan-order QR code export page, as its host screen sees it. */
public interface OrderScanExportCallback {
    /** True while an export runs. */
    boolean isExporting();

    void save();

    void setContainer(UiContainer container);
}
