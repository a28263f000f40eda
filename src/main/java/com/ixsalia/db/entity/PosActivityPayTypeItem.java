package com.ixsalia.db.entity;

/**
 * One way of paying in a settlement: the pay type (10001 cash, ...), the amount paid that way,
 * its name and the account it books to. nSpareField1 carries the channel of online pay types,
 * sSpareField1 their reference.
 */
public class PosActivityPayTypeItem {
    public int payTypeID;
    public double amount;
    public String name;
    public long accountId;
    public double change;
    public int nSpareField1;
    public String sSpareField1 = "";

    public PosActivityPayTypeItem(int payTypeID, double amount, String name, long accountId) {
        this.payTypeID = payTypeID;
        this.amount = amount;
        this.name = name;
        this.accountId = accountId;
        // Callers pass the channel here (PayTypeInfo's nSpareField1, 4/6/16 for online orders) and read it as nSpareField1.
        this.nSpareField1 = (int) accountId;
    }

    /** The same pay type with another amount. */
    public PosActivityPayTypeItem(PosActivityPayTypeItem item, double amount) {
        this(item.payTypeID, amount, item.name, item.accountId);
        this.change = item.change;
        this.nSpareField1 = item.nSpareField1;
        this.sSpareField1 = item.sSpareField1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PosActivityPayTypeItem)) return false;
        PosActivityPayTypeItem that = (PosActivityPayTypeItem) o;
        return payTypeID == that.payTypeID && Double.compare(amount, that.amount) == 0
                && accountId == that.accountId && nSpareField1 == that.nSpareField1
                && (name == null ? that.name == null : name.equals(that.name));
    }

    @Override
    public int hashCode() {
        return 31 * payTypeID + (int) accountId;
    }
}
