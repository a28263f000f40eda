/*
 * Describes one printer as a serializable, cloneable value: its connection type, command protocol,
 * paper size, printType code, bulk send size, raster support and the code tables used around
 * Arabic and Thai text. The type is fixed at construction, and every other setting changes through
 * setters, several of which return this so calls can be chained. EscPosEncoder reads the width,
 * the raster flag and the code-table values while it formats. The connected flag is runtime state
 * only: it is transient and left out of equals and hashCode, so configs compare by their settings
 * alone.
 */
package com.ixsalia.print.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public abstract class PrinterConfig implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    /**
     * Connection type codes held in mType; getTypeName turns each into a label.
     */
    public static final int TYPE_USB = 1;
    public static final int TYPE_NET = 2;
    public static final int TYPE_BLUETOOTH = 3;
    public static final int TYPE_SERIAL = 4;
    public static final int TYPE_CLOUD_PRINTER = 5;
    public static final int TYPE_THIRD_PARTY_PRINTER = 6;
    public static final int TYPE_UNKNOWN = 0;

    public static final int JIA_BO = 0;
    public static final int MEI_HENG_TONG = 1;

    /**
     * Command protocol codes held in mProtocol; a new config starts at PROTOCOL_UNKNOWN.
     */
    public static final int PROTOCOL_UNKNOWN = 0;
    public static final int PROTOCOL_ESCPOS = 1;
    public static final int PROTOCOL_TSC = 2;

	public static final int UNKNOWN=0;
	
	/**
	 * Not serialized, so a deserialized config reads false until setConnected is called, though
	 * clone does copy the current value.
	 */
	private transient boolean connected = false;
    private String mIdentifier;
    private String mName;
    /**
     * Set only in the constructor and has no setter, so a different connection type needs a new
     * config.
     */
    private final int mType;
    private int mProtocol = PROTOCOL_UNKNOWN;
    /**
     * Zero means unset: EscPosEncoder.resolveWidth uses this value only when the content's indent
     * is zero, and falls back to 58 when both are zero.
     */
    private int width = 0;
    private int height = 0;
    private long printOneSleepMillis = 0;

    /**
     * Code tables sent before and after encoded text: EscPosEncoder wraps cp864 bytes of wide
     * items in the Arabic pair and cp874 bytes of centered items in the Thai pair, casting each
     * value to a byte.
     */
    private int arabicStartCodeTable = 28;
    private int thaiStartCodeTable = 255;
    private int arabicEndCodeTable = 0;
    private int thaiEndCodeTable = 0;
    private String arabicCharset = "cp864";

    private int printType = JIA_BO;

    private int sendBulkSize = 0;
    /**
     * When true, EscPosEncoder sends alignment as its own command before the raster image; when
     * false it passes the alignment into the raster command instead.
     */
    private boolean supportRaster = true;

    /**
     * The name starts equal to the identifier until setName changes it; the identifier must not be
     * null because equals and hashCode call methods on it.
     */
    public PrinterConfig(@NonNull String identifier, int type) {
        mIdentifier = identifier;
        mName = identifier;
        mType = type;
    }

    /**
     * Object.clone copies field by field, and the fields are primitives or immutable Strings, so
     * setters on the copy leave the source untouched. Since the class implements Cloneable, the
     * declared exception does not occur here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Compares by exact runtime class, so configs of two different subclasses never match, and
     * fields declared in subclasses are not compared. A null arabicCharset or name matches only
     * null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrinterConfig that = (PrinterConfig) o;

        if (mType != that.mType) return false;
        if (mProtocol != that.mProtocol) return false;
        if (width != that.width) return false;
        if (height != that.height) return false;
        if (printOneSleepMillis != that.printOneSleepMillis) return false;
        if (arabicStartCodeTable != that.arabicStartCodeTable) return false;
        if (thaiStartCodeTable != that.thaiStartCodeTable) return false;
        if (arabicEndCodeTable != that.arabicEndCodeTable) return false;
        if (thaiEndCodeTable != that.thaiEndCodeTable) return false;
        if (printType != that.printType) return false;
        if (sendBulkSize != that.sendBulkSize) return false;
        if (supportRaster != that.supportRaster) return false;
        if (!mIdentifier.equals(that.mIdentifier)) return false;
        if (!(arabicCharset != null && arabicCharset.equals(that.arabicCharset)
            || arabicCharset == null && that.arabicCharset == null)) return false;
        return mName != null ? mName.equals(that.mName) : that.mName == null;
    }

    public String getArabicCharset() {
        return arabicCharset;
    }

    public int getArabicEndCodeTable() {
        return arabicEndCodeTable;
    }

    public int getArabicStartCodeTable() {
        return arabicStartCodeTable;
    }

    public int getHeight() {
        return height;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getName() {
        return mName;
    }

    public long getPrintOneSleepMillis() {
        return printOneSleepMillis;
    }

    public int getPrintType() {
        return printType;
    }

    public int getProtocol() {
        return mProtocol;
    }

    public int getSendBulkSize() {
        return sendBulkSize;
    }

    public int getThaiEndCodeTable() {
        return thaiEndCodeTable;
    }

    public int getThaiStartCodeTable() {
        return thaiStartCodeTable;
    }

    public int getType() {
        return mType;
    }

    /**
     * Codes outside the known constants, for example 7, fall through to Unknown just as
     * TYPE_UNKNOWN does.
     */
    public String getTypeName() {
        String name;
        switch (mType) {
            case TYPE_USB:
                name = "USB";
                break;
            case TYPE_NET:
                name = "Net";
                break;
            case TYPE_BLUETOOTH:
                name = "Bluetooth";
                break;
            case TYPE_SERIAL:
                name = "Serial";
                break;
            case TYPE_CLOUD_PRINTER:
                name = "Cloud";
                break;
            case TYPE_THIRD_PARTY_PRINTER:
                name = "ThirdParty";
                break;
            case TYPE_UNKNOWN:
            default:
                name = "Unknown";
                break;
        }
        return name;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Mixes the type, the strings, the numeric settings and the raster flag with the
     * multiply-by-31 scheme, leaving out connected as equals does.
     */
    @Override
    public int hashCode() {
        int result = mType;
        result = 31 * result + mIdentifier.hashCode();
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (arabicCharset != null ? arabicCharset.hashCode() : 0);
        result = 31 * result + mProtocol;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (int) (printOneSleepMillis ^ (printOneSleepMillis >>> 32));
        result = 31 * result + (arabicStartCodeTable ^ (arabicStartCodeTable >>> 32));
        result = 31 * result + (arabicEndCodeTable ^ (arabicEndCodeTable >>> 32));
        result = 31 * result + (thaiStartCodeTable ^ (thaiStartCodeTable >>> 32));
        result = 31 * result + (thaiEndCodeTable ^ (thaiEndCodeTable >>> 32));
        result = 31 * result + (printType ^ (printType >>> 32));
        result = 31 * result + (sendBulkSize ^ (sendBulkSize >>> 32));
        result = 31 * result + (supportRaster ? 1 : 0);
        return result;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isSupportRaster() {
        return supportRaster;
    }

    /**
     * Setters that return this can be chained, as in setSendBulkSize(n).setPrintType(t); the void
     * setters cannot.
     */
    public PrinterConfig setArabicCharset(String arabicCharset) {
        this.arabicCharset = arabicCharset;
        return this;
    }

    public PrinterConfig setArabicEndCodeTable(int arabicEndCodeTable) {
        this.arabicEndCodeTable = arabicEndCodeTable;
        return this;
    }

    public PrinterConfig setArabicStartCodeTable(int arabicStartCodeTable) {
        this.arabicStartCodeTable = arabicStartCodeTable;
        return this;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public void setName(String name) {
        mName = name;
    }

    public PrinterConfig setPrintOneSleepMillis(long mTimeSleep) {
        this.printOneSleepMillis = mTimeSleep;
        return this;
    }

    public PrinterConfig setPrintType(int type) {
        printType = type;
        return this;
    }

    public void setProtocol(int protocol) {
        mProtocol = protocol;
    }

    public PrinterConfig setSendBulkSize(int size) {
        sendBulkSize = size;
        return this;
    }

    public void setSupportRaster(boolean supportRaster) {
        this.supportRaster = supportRaster;
    }

    public PrinterConfig setThaiEndCodeTable(int thaiEndCodeTable) {
        this.thaiEndCodeTable = thaiEndCodeTable;
        return this;
    }

    public PrinterConfig setThaiStartCodeTable(int thaiStartCodeTable) {
        this.thaiStartCodeTable = thaiStartCodeTable;
        return this;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
