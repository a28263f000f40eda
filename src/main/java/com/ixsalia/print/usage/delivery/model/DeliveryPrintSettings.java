/*
 * Holds one delivery receipt layout as a serializable value: paper width, copies, delay between
 * prints, header title, footer text and line count, font sizes, and logo and QR code sources. The
 * static isValid methods define the ranges callers check before using the setters, which
 * themselves check nothing. Defaults are width 58, one copy, delay 1, small product font, big
 * title font, no logo or QR code, four bottom lines, and a footer read from app string resources
 * at construction. equals compares every field except topLines.
 */
package com.ixsalia.print.usage.delivery.model;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.infrastructure.R;
import com.ixsalia.print.config.PrintConfigurable;
import com.ixsalia.print.printtype.PrintTypeSettings;
import com.ixsalia.util.helpers.StringUtils;

import java.io.Serializable;

public class DeliveryPrintSettings implements Serializable, PrintConfigurable, PrintTypeSettings {

    /**
     * Member-less marker placed on the font size field and its getter to show it holds a FONT_SIZE
     * value; nothing enforces it.
     */
    public @interface Size {

    }

    /**
     * Member-less marker annotation.
     */
    public @interface ImageType {

    }

    /**
     * Fixed so serialized instances stay readable while the field layout remains compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Only these two values pass isValidFontSize.
     */
    public static final int FONT_SIZE_BIG = 2;
    public static final int FONT_SIZE_SMALL = 1;
    // 无图片
    public static final int IMAGE_NONE = 0;
    // 商家图片
    public static final int IMAGE_STORE = 1;
    // 自定义图片
    public static final int IMAGE_CUSTOM = 2;

    // 一般纸张 58mm/80mm
    private int width = 58;
    // 打印份数
    private int copies = 1;
    // 头部打印
    private String title = null;
    /**
     * Read from string resources when the object is constructed, so construction needs
     * RootApplication.getInstance2() to return a live application.
     */
    private String bottom = RootApplication.getInstance2().getString(R.string.printer_usage_bottom_value);
    // 商品明细上面的行数
    private int topLines = 0;
    // 自定义底部行数
    private int bottomLines = 4;
    // 菜品字体大小
    @Size
    private int productFontSize = FONT_SIZE_SMALL;
    @Size
    private int titleFontSize = FONT_SIZE_BIG;
    // 商家图片
    private int logoType = IMAGE_NONE;
    /**
     * Stored as given and compared in equals; no check ties it to logoType.
     */
    private String logoString = null;
    private int qrCodeType = IMAGE_NONE;
    private String qrCodeString = null;
    /**
     * Default of 1; DeliveryPrinter resets it to 0 when copies drops to one.
     */
    private int delay = 1;


    /**
     * Both bounds are exclusive, so valid widths run from 11 to 99.
     */
    public static boolean isValidWidth(int width) {
        return width > 10 && width < 100;
    }

    /**
     * Only null is rejected; an empty header passes.
     */
    public static boolean isValidHeader(String header) {
        return header != null;
    }

    /**
     * Inclusive range 1 to 10.
     */
    public static boolean isValidCopies(int copies) {
        return copies > 0 && copies <= 10;
    }

    public static boolean isValidFontSize(int fontSize) {
        return fontSize == FONT_SIZE_BIG || fontSize == FONT_SIZE_SMALL;
    }

    public static boolean isValidFooter(String footer) {
        return footer != null;
    }

    /**
     * Inclusive range 1 to 20, so the validated path can never set 0 bottom lines, though the
     * default is 4.
     */
    public static boolean isValidBottomLine(int value) {
        return value > 0 && value <= 20;
    }

    /**
     * topLines is not compared, so settings that differ only in it count as equal.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) return false;
        if (!(object instanceof DeliveryPrintSettings)) return false;

        DeliveryPrintSettings o = (DeliveryPrintSettings) object;
        if (width != o.width) return false;
        if (copies != o.copies) return false;
        if (delay != o.delay) return false;
        // Strings go through StringUtils.isEqual while ints use direct comparison.
        if (!StringUtils.isEqual(title, o.title)) return false;
        if (!StringUtils.isEqual(bottom, o.bottom)) return false;
        if (bottomLines != o.bottomLines) return false;
        if (productFontSize != o.productFontSize) return false;
        if (titleFontSize != o.titleFontSize) return false;
        if (logoType != o.logoType) return false;
        if (!StringUtils.isEqual(logoString, o.logoString)) return false;
        if (qrCodeType != o.qrCodeType) return false;
        if (!StringUtils.isEqual(qrCodeString, o.qrCodeString)) return false;

        return true;
    }

    public String getBottom() {
        return bottom;
    }

    public int getBottomLines() {
        return bottomLines;
    }

    public int getCopies() {
        return copies;
    }

    /**
     * 打印间隔延迟
     *
     * @return 延迟时间
     */
    public int getDelay() {
        return delay;
    }

    public String getLogo() {
        return logoString;
    }

    public int getLogoType() {
        return logoType;
    }

    @Size
    public int getProductFontSize() {
        return productFontSize;
    }

    public int getQrCodeType() {
        return qrCodeType;
    }

    public String getQrcode() {
        return qrCodeString;
    }

    public String getTitle() {
        return title;
    }

    @Size
    public int getTitleFontSize() {
        return titleFontSize;
    }

    public int getTopLines() {
        return topLines;
    }

    public int getWidth() {
        return width;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public void setBottomLines(int lines) {
        bottomLines = lines;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    /**
     * 设置打印间隔延迟
     *
     * @param delay 延迟时间
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setLogo(String logoString) {
        this.logoString = logoString;
    }

    public void setLogoType(int logoType) {
        this.logoType = logoType;
    }

    public void setProductFontSize(int fontSize) {
        this.productFontSize = fontSize;
    }

    public void setQrCodeType(int type) {
        this.qrCodeType = type;
    }

    public void setQrcode(String qrcode) {
        this.qrCodeString = qrcode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleFontSize(int fontSize) {
        this.titleFontSize = fontSize;
    }

    /**
     * Unvalidated and ignored by equals, so changing it alone never makes settings look modified.
     */
    public void setTopLines(int topLines) {
        this.topLines = topLines;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
