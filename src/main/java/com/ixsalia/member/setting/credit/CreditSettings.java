/*
 * A value holder for the credit page: clone gives an independent copy and equals compares both
 * fields, so a page can tell its edited copy from the saved one.
 */
package com.ixsalia.member.setting.credit;

/** The member credit settings: whether a balance may go negative, and down to what limit. */
public class CreditSettings implements Cloneable {
    public boolean allowNegative;
    public double creditLimit;

    @Override
    public CreditSettings clone() {
        CreditSettings copy = new CreditSettings();
        copy.allowNegative = allowNegative;
        copy.creditLimit = creditLimit;
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CreditSettings)) {
            return false;
        }
        CreditSettings other = (CreditSettings) obj;
        return allowNegative == other.allowNegative && creditLimit == other.creditLimit;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal settings hash alike.
        return Boolean.hashCode(allowNegative) * 31 + Double.hashCode(creditLimit);
    }
}
