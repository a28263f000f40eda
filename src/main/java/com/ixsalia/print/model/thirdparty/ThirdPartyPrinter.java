/*
 * Holds the configuration for a printer served through ThirdPartyPrintCallBack. It is created with
 * type code 6, the same code ThirdPartyPrintManager checks before passing calls on. It adds an int
 * printer type and a long record id to the superclass state, and both take part in equals and
 * hashCode. The setters return this, so calls can be chained.
 */
package com.ixsalia.print.model.thirdparty;

import androidx.annotation.NonNull;

import com.ixsalia.print.model.PrinterConfig;

import java.io.Serializable;

public class ThirdPartyPrinter extends PrinterConfig implements Serializable {

    private static final long thirdPartyPrintVersionUID = 1L;
    private int thirdPartyPrinterType;
    private long recordID = 0;

    public ThirdPartyPrinter(@NonNull String name, int thirdPartyPrinterType, long id) {
        super(name, 6);
        setThirdPartyPrintType(thirdPartyPrinterType);
        setRecordID(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes must match exactly, so an instance of a subclass never equals a
        // ThirdPartyPrinter.
        if (o == null || ThirdPartyPrinter.class != o.getClass())
            return false;

        if (!super.equals(o))
            return false;

        ThirdPartyPrinter that = (ThirdPartyPrinter) o;

        return this.getThirdPartyPrintType() == that.getThirdPartyPrintType() &&
                this.getRecordID() == that.getRecordID() &&
                this.getIdentifier().equals(that.getIdentifier());
    }

    public long getRecordID() {
        return recordID;
    }

    public int getThirdPartyPrintType() {
        return thirdPartyPrinterType;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + getIdentifier().hashCode();
        result = 31 * result + getThirdPartyPrintType();
        // This folds the 64-bit id into an int by XOR-ing its high and low halves. For id
        // 0x100000002, 1 XOR 2 gives 3.
        result = 31 * result + (int) (getRecordID() ^ (getRecordID() >>> 32));
        return result;
    }

    public ThirdPartyPrinter setRecordID(long recordID) {
        this.recordID = recordID;
        return this;
    }

    public ThirdPartyPrinter setThirdPartyPrintType(int thirdPartyPrintType) {
        this.thirdPartyPrinterType = thirdPartyPrintType;
        return this;
    }
}
