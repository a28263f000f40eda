/*
 * Stores per-printer settings that UsbPrintTask.registerDevice copies onto a matching UsbPrinter.
 * Zero, non-positive or null values count as unset and leave the printer's own value, while
 * protocol, requireVerify and supportRaster are copied as they are. Some setters return this for
 * chaining and others return void, so a chain must end on a void setter.
 */
package com.ixsalia.print.model.type.usb;

public class UsbPrinterProperty extends PrinterBase implements UsbProtocolType {
    private int protocol = 0;
    /**
     * true : 需要校验
     */
    private boolean requireVerify = false;
    /**
     * Width and height are copied only when not 0, so a negative value would still be copied.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Copied only when greater than 0.
     */
    private long printOneSleepMillis = 0;

    /**
     * Null leaves the printer's code table untouched; any non-null value, 0 included, is copied.
     */
    private Integer arabicStartCodeTable = null;
    private Integer arabicEndCodeTable = null;

    /**
     * 打印方式。默认为0
     */
    private int printType = 0;

    /**
     * 发送缓存每次发送的大小
     */
    private int sendBulkSize = 0;

    /**
     * Defaults to true and is always copied, so a property that never calls setSupportRaster turns
     * raster support on for its printer.
     */
    private boolean supportRaster = true;

    /**
     * Uses the path as both the address and the identifier passed to PrinterBase.
     */
    public UsbPrinterProperty(final String name, final String path) {
        super(name, path, 1, path);
    }

    /**
     * Lets the identifier passed to PrinterBase differ from the path.
     */
    public UsbPrinterProperty(final String name, final String path, final String identifier) {
        super(name, path, 1, identifier);
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public void setRequireVerify(final boolean requireVerify) {
        this.requireVerify = requireVerify;
    }

    public void setProtocol(final int protocol) {
        this.protocol = protocol;
    }

    /**
     * Only values above 0 are copied onto the printer.
     */
    public UsbPrinterProperty setSendBulkSize(final int sendBulkSize) {
        this.sendBulkSize = sendBulkSize;
        return this;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    public Integer getArabicStartCodeTable() {
        return arabicStartCodeTable;
    }

    public int getHeight() {
        return height;
    }

    public long getPrintOneSleepMillis() {
        return printOneSleepMillis;
    }

    public int getPrintType() {
        return printType;
    }

    public int getProtocol() {
        return protocol;
    }

    public int getSendBulkSize() {
        return sendBulkSize;
    }

    public int getWidth() {
        return width;
    }

    public boolean isRequireVerify() {
        return requireVerify;
    }

    public boolean isSupportRaster() {
        return supportRaster;
    }

    public void setSupportRaster(final boolean supportRaster) {
        this.supportRaster = supportRaster;
    }

    public UsbPrinterProperty setArabicStartCodeTable(final Integer arabicStartCodeTable) {
        this.arabicStartCodeTable = arabicStartCodeTable;
        return this;
    }

    public Integer getArabicEndCodeTable() {
        return arabicEndCodeTable;
    }

    public UsbPrinterProperty setPrintOneSleepMillis(final long printOneSleepMillis) {
        this.printOneSleepMillis = printOneSleepMillis;
        return this;
    }

    public UsbPrinterProperty setPrintType(final int printType) {
        this.printType = printType;
        return this;
    }

    public UsbPrinterProperty setArabicEndCodeTable(final Integer arabicEndCodeTable) {
        this.arabicEndCodeTable = arabicEndCodeTable;
        return this;
    }
}
