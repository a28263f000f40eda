package com.ixsalia.milestone;

/**
 * One line of a stock document as Warehouse_details' save builds it (not in the first commit; written from that
 * caller). Nothing names its values beyond the caller's expressions, so they are kept under those: the document
 * (header) it belongs to, the warehouse number, an item id, two flags, the detail line it hangs under and the package
 * it belongs to (17-value form only), the reason texts, the warehouse, two quantities, a kind (0, 1, 2), two
 * amounts and the package product. OrderNoDao.save stores it in T_DEFINITE_PRODUCT_LIST and gives it its id.
 */
public class DefiniteProductList {
    public final long headerId;
    public final String number;
    public final long itemId;
    public final int flag1;
    public final int flag2;
    public final long parentDetailId;
    public final long packageId;
    public final String reason;
    public final String reason2;
    public final String note;
    public final long warehouseId;
    public final double quantity1;
    public final double quantity2;
    public final int kind;
    public final double amount1;
    public final double amount2;
    public final long packageProductId;
    long id;

    public DefiniteProductList(long headerId, String number, long itemId, int flag1, int flag2, String reason,
                               String reason2, String note, long warehouseId, double quantity1, double quantity2, int kind,
                               double amount1, double amount2, long packageProductId) {
        this(headerId, number, itemId, flag1, flag2, 0, 0, reason, reason2, note, warehouseId, quantity1, quantity2, kind,
                amount1, amount2, packageProductId);
    }

    public DefiniteProductList(long headerId, String number, long itemId, int flag1, int flag2, long parentDetailId,
                               long packageId, String reason, String reason2, String note, long warehouseId,
                               double quantity1, double quantity2, int kind, double amount1, double amount2,
                               long packageProductId) {
        this.headerId = headerId;
        this.number = number;
        this.itemId = itemId;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.parentDetailId = parentDetailId;
        this.packageId = packageId;
        this.reason = reason;
        this.reason2 = reason2;
        this.note = note;
        this.warehouseId = warehouseId;
        this.quantity1 = quantity1;
        this.quantity2 = quantity2;
        this.kind = kind;
        this.amount1 = amount1;
        this.amount2 = amount2;
        this.packageProductId = packageProductId;
    }

    /** The stock document (header) the line belongs to. */
    public long getMilestoneId() {
        return headerId;
    }

    /** The line's id once OrderNoDao.save stored it (0 before). */
    public long getId() {
        return id;
    }
}
