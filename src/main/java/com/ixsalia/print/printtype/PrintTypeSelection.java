/*
 * A print type id together with the copies to print for it. Two selections are equal when both the
 * id and the copies match. copies is mutable and counts in hashCode, so a selection held in a hash
 * set or used as a map key must not have its copies changed.
 */
package com.ixsalia.print.printtype;

import java.io.Serializable;

/**
 * One print type chosen for a printer's usage, with the copies it prints.
 */
public class PrintTypeSelection implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String printTypeId;
    public int copies;

    public PrintTypeSelection(String printTypeId, int copies) {
        this.printTypeId = printTypeId;
        this.copies = copies;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PrintTypeSelection)) return false;
        PrintTypeSelection that = (PrintTypeSelection) o;
        return copies == that.copies && printTypeId.equals(that.printTypeId);
    }

    @Override
    public int hashCode() {
        return 31 * printTypeId.hashCode() + copies;
    }
}
