/*
 * Holds one receipt's print options as mutable fields with defaults, plain getters and setters,
 * static range checks for user input, and value equality. Setters store whatever they are given,
 * so range checks live only in the static isValid methods. Instances are Serializable, and
 * hashCode hashes every field that equals compares except delay.
 */
package com.ixsalia.print.usage.receipt.model;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.infrastructure.R;
import com.ixsalia.print.config.PrintConfigurable;
import com.ixsalia.print.printtype.PrintTypeSettings;
import com.ixsalia.util.helpers.StringUtils;

import java.io.Serializable;
import java.util.Arrays;

public class ReceiptPrintSettings implements Serializable, PrintConfigurable, PrintTypeSettings {

    /**
     * These are the two font sizes isValidFontSize accepts, and by default products get the small
     * size and the title the big one.
     */
    public static final int FONT_SIZE_SMALL = 1;
    public static final int FONT_SIZE_BIG = 2;

    /**
     * These are the values for logoType, and IMAGE_NONE is its default.
     */
    public static final int IMAGE_NONE = 0;
    public static final int IMAGE_STORE = 1;
    public static final int IMAGE_CUSTOM = 2;
    public static final int IMAGE_ADVERTISING = 3;
    /**
     * A fixed UID lets serialized instances still load after compatible edits to this class, while
     * incompatible field changes fail on read.
     */
    private static final long serialVersionUID = 1L;
    public int quantityColumn = 0;
    public int weightColumn = 1;
    private int width = 58;
    private int copies = 1;
    private String title = null;
    /**
     * Read from the application's string resources whenever an instance is built, so construction
     * needs RootApplication's instance to be ready; deserialization skips this initializer and
     * keeps the stored text.
     */
    private String bottom =
            RootApplication.getInstance2().getString(R.string.printer_usage_bottom_value);
    private int columnType;
    /**
     * The default is 4 bottom lines and 0 top lines, and 0 is valid for the top but rejected for
     * the bottom.
     */
    private int bottomLines = 4;
    private int topLines = 0;
    /**
     * @see Size
     */
    private @Size
    int productFontSize = FONT_SIZE_SMALL;
    /**
     * @see Size
     */
    private @Size
    int titleFontSize = FONT_SIZE_BIG;
    private int logoType = IMAGE_NONE;
    private String logoString = null;
    private int qrCodeType = 0;
    private String qrCodeString = null;
    /**
     * No isValid check covers delay.
     */
    private int delay = 1;

    private boolean showUnitPrice = false;

    private boolean showMemberPrice = false;

    /**
     * Both ends are inclusive, so 0 and 20 pass while -1 and 21 fail.
     */
    public static boolean isValidTopLine(int topLineCount) {
        return topLineCount >= 0 && topLineCount <= 20;
    }

    public static boolean isValidBottomLine(int bottomLineCount) {
        // Unlike top lines, zero fails here, so valid counts run from 1 to 20.
        return bottomLineCount > 0 && bottomLineCount <= 20;
    }

    public static boolean isValidCopies(int copies) {
        // Zero copies passes, 10 passes and 11 fails.
        return copies >= 0 && copies <= 10;
    }

    public static boolean isValidWidth(int width) {
        // Both bounds are exclusive, so 11 and 99 pass while 10 and 100 fail, and the default 58
        // is valid.
        return width > 10 && width < 100;
    }

    public static boolean isValidFontSize(int fontSize) {
        // Only the two FONT_SIZE constants pass, so 0 or 3 fail.
        return fontSize == 2 || fontSize == 1;
    }

    public static boolean isValidHeader(String header) {
        // Only null is rejected, so an empty header passes.
        return header != null;
    }

    public static boolean isValidFooter(String footer) {
        return footer != null;
    }

    /**
     * topLines, quantityColumn and weightColumn are not compared, so settings differing only
     * there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (!(o instanceof ReceiptPrintSettings)) {
            return false;
        }

        // The instanceof test also lets subclass instances through, and they are compared only on
        // the fields below.
        ReceiptPrintSettings settings = (ReceiptPrintSettings) o;

        // Each field is compared in turn and the first difference returns false, with texts going
        // through StringUtils.isEqual rather than ==.
        if (this.width != settings.width)
            return false;
        if (this.copies != settings.copies)
            return false;
        if (this.delay != settings.delay)
            return false;
        if (!StringUtils.isEqual(this.title, settings.title))
            return false;
        if (!StringUtils.isEqual(this.bottom, settings.bottom))
            return false;
        if (this.bottomLines != settings.bottomLines)
            return false;
        if (this.productFontSize != settings.productFontSize)
            return false;
        if (this.titleFontSize != settings.titleFontSize)
            return false;
        if (this.logoType != settings.logoType)
            return false;
        if (!StringUtils.isEqual(this.logoString, settings.logoString))
            return false;
        if (this.qrCodeType != settings.qrCodeType)
            return false;
        if (!StringUtils.isEqual(this.qrCodeString, settings.qrCodeString))
            return false;
        if (this.showUnitPrice != settings.showUnitPrice)
            return false;
        if (this.showMemberPrice != settings.showMemberPrice)
            return false;
        if (this.columnType != settings.columnType)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Boxes the fields into one array and hashes it, with null texts hashing as 0. Delay is
        // left out, yet equal objects still get equal hashes because equals checks every field
        // used here.
        return Arrays.hashCode(new Object[]{width, copies, title, bottom, bottomLines,
                productFontSize, titleFontSize, logoType, logoString, qrCodeType, qrCodeString,
                showUnitPrice, showMemberPrice, columnType});
    }

    public String getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public int getBottomLines() {
        return bottomLines;
    }

    public void setBottomLines(int bottomLines) {
        this.bottomLines = bottomLines;
    }

    public int getColumnType() {
        return columnType;
    }

    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Reads logoString, and getQrcode likewise reads qrCodeString under a different name.
     */
    public String getLogo() {
        return logoString;
    }

    public void setLogo(String logo) {
        this.logoString = logo;
    }

    public int getLogoType() {
        return logoType;
    }

    public void setLogoType(int logoType) {
        this.logoType = logoType;
    }

    @Size
    public int getProductFontSize() {
        return productFontSize;
    }

    /**
     * Stores any int, so pass the value through isValidFontSize first to keep it at 1 or 2.
     */
    public void setProductFontSize(int productFontSize) {
        this.productFontSize = productFontSize;
    }

    public int getQrCodeType() {
        return qrCodeType;
    }

    public void setQrCodeType(int qrCodeType) {
        this.qrCodeType = qrCodeType;
    }

    public String getQrcode() {
        return qrCodeString;
    }

    public void setQrcode(String qrcode) {
        this.qrCodeString = qrcode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Size
    public int getTitleFontSize() {
        return titleFontSize;
    }

    public void setTitleFontSize(int titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    public int getTopLines() {
        return topLines;
    }

    public void setTopLines(int topLines) {
        this.topLines = topLines;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isShowUnitPrice() {
        return showUnitPrice;
    }

    public void setShowUnitPrice(boolean showUnitPrice) {
        this.showUnitPrice = showUnitPrice;
    }

    public boolean isShowMemberPrice() {
        return showMemberPrice;
    }

    public void setShowMemberPrice(boolean showMemberPrice) {
        this.showMemberPrice = showMemberPrice;
    }

    /**
     * An empty marker annotation with default class retention, so it cannot be seen by reflection
     * at run time.
     */
    public @interface Size {
    }

    /**
     * Also empty, and logoType stays a plain int that takes the IMAGE_ constants.
     */
    public @interface ImageType {
    }

}
