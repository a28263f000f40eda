package com.ixsalia.print.type.net;

/**
 * The printer brands the change-IP screen offers: the brands the print part names
 * (CloudPrinterInfo: XinYe 1, JiaBo 2), each with the label the brand pick shows.
 */
public enum PrinterBrand {
    XINYE(com.ixsalia.vip.R.string.print_brand_xinye),
    JIABO(com.ixsalia.vip.R.string.print_brand_jiabo);

    final int labelId;

    PrinterBrand(int labelId) {
        this.labelId = labelId;
    }
}
