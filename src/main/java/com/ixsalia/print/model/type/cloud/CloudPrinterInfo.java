/*
 * Printer configuration for a cloud account, fixed to printer type 5, carrying a brand code and a
 * record ID. Both fields take part in equality and hashing along with the base fields. Setters
 * return this so calls can be chained.
 */
package com.ixsalia.print.model.type.cloud;

import androidx.annotation.NonNull;

import com.ixsalia.print.model.PrinterConfig;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CloudPrinterInfo extends PrinterConfig implements Serializable {
    private static final long cloudVersionUID = 1L;
    private int cloudPrintType;

    private long recordID = 0L;

    public CloudPrinterInfo(@NonNull String account, @CloudPrintType int cloudPrintType, long recordID) {
        super(account, 5);
        setCloudPrintType(cloudPrintType);
        setRecordID(recordID);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance is never equal to a CloudPrinterInfo.
        if (o == null || CloudPrinterInfo.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CloudPrinterInfo printerInfo = (CloudPrinterInfo) o;

        if (getCloudPrintType() != printerInfo.getCloudPrintType())
            return false;
        if (getRecordID() != printerInfo.getRecordID())
            return false;
        return getIdentifier().equals(printerInfo.getIdentifier());
    }

    public int getCloudPrintType() {
        return cloudPrintType;
    }

    public long getRecordID() {
        return recordID;
    }

    /**
     * Shifts the brand code down by one for the server: XinYe 1 gives 0, JiaBo 2 gives 1.
     */
    public int getServerBrand() {
        return cloudPrintType - 1;
    }

    @Override
    public int hashCode() {
        // Keep this in step with equals: each field compared there is mixed in here.
        int result = super.hashCode();
        result = 31 * result + getIdentifier().hashCode();
        result = 31 * result + getCloudPrintType();
        // Folds the 64-bit ID into an int by XOR-ing its two halves; e.g. 0x100000001 ^ 1 =
        // 0x100000000, whose low 32 bits are 0.
        result = 31 * result + (int) (getRecordID() ^ (getRecordID() >>> 32));
        return result;
    }

    public boolean isJiaBoCloudPrintType() {
        return cloudPrintType == 2;
    }

    public boolean isXinYeCloudPrintType() {
        return cloudPrintType == 1;
    }

    public CloudPrinterInfo setCloudPrintType(int cloudPrintType) {
        this.cloudPrintType = cloudPrintType;
        return this;
    }

    public CloudPrinterInfo setRecordID(long recordID) {
        this.recordID = recordID;
        return this;
    }

    /**
     * Cloud printer brand: 1 for XinYe, 2 for JiaBo.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CloudPrintType {
    }
}
