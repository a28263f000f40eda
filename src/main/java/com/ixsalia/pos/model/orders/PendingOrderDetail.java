/*
 * Holds one pending order: a header, its product lines, a separate list of order items, and total
 * quantity and amount values that callers set. Several methods total the product lines, each with
 * its own rules. One uses the stored pre-tax amount or original price times quantity. Another
 * parses each line's price string and skips lines by status and category. A third splits inclusive
 * and exclusive taxes per line and groups the tax amounts by tax id in a summary. The order can
 * also be turned into a full detail object holding a copied header and the same product lines.
 */
package com.ixsalia.pos.model.orders;

import androidx.annotation.Keep;

import com.ixsalia.db.entity.ProductTaxEntity;
import com.ixsalia.product.models.TaxInSettementEntity;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.product.models.ProductOrderItem;
import com.ixsalia.util.helpers.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class PendingOrderDetail {
    public PendingFullOrderDetail.Header header = new PendingFullOrderDetail.Header();
    public ArrayList<PendingFullOrderDetail.Product> products = new ArrayList<>();

    private ArrayList<ProductOrderItem> items = new ArrayList<>();
    private double fTotalQuantity = 0;
    private double fTotalAmount = 0;

    /**
     * 按照当前的单子中的数量和价格，计算总金额 (没有改价的情况下）
     */
    public double allAmount() {
        double amount = 0;
        for (PendingFullOrderDetail.Product product : products) {
            //quantity为0的货品不进行计算
            if (product.qty > 0) {
                // A stored pre-tax amount that is zero, negative or NaN falls back to price times
                // quantity; for example an original price of 5 and quantity 2 give 10.
                double amountOfNoTax = product.amountOfNoTax;
                if (!(amountOfNoTax > 0)) {
                    amountOfNoTax = (product.origPrice != null ? product.origPrice : product.price) * product.qty;
                }
                amount += amountOfNoTax;
            }
        }
        return amount;

    }

    public double calcAmount() {
        return calcAmount(-1);
    }

    /**
     * 按照有变化的原价的数量计算原价 (没有改价的情况下）
     */
    public double calcOriginalAmount() {
        double amount = 0;
        for (PendingFullOrderDetail.Product product : products) {
            // Unlike allAmount, lines are not filtered by quantity, so a negative quantity lowers
            // the total.
            amount += (product.origPrice != null ? product.origPrice : product.price) * product.qty;
        }
        return amount;
    }

    /**
     * 按税率、税种计算总税款
     *
     * @return 合计金额、合计税款及各税率的明细
     */
    public GstSummary calcTotalGst() {
        double amount = 0;
        double totalTaxValue = 0;
        GstSummary entity = new GstSummary();
        double tempAmount = 0;
        double priceAmount = 0;
        double addTaxRate = 0;
        double subTaxRate = 0;
        double taxAmountOfItem = 0;
        double priceAmountOfItem = 0;
        double totalAmountOfSubTax = 0;
        double taxAmountOfItemSubTax = 0;
        double xTaxBase = 0;
        for (PendingFullOrderDetail.Product product : products) {
            // Tax type 1 is inside the price and type 0 is added on top. Example: quantity 2 at
            // price 11 with inclusive 10% and exclusive 5% gives a base of 22 / 1.1 = 20 and an
            // added tax of 1. The amount grows by 23 and the total tax by 22 - 20 + 1 = 3.
            tempAmount = product.qty * product.price;
            addTaxRate = 0;
            subTaxRate = 0;
            for (ProductTaxEntity tax : product.taxList) {
                if (tax.getnType() == 1) {
                    addTaxRate += tax.getfValue();
                } else if (tax.getnType() == 0) {
                    subTaxRate += tax.getfValue();
                }
            }
            priceAmountOfItem = tempAmount / (1 + addTaxRate / 100);
            taxAmountOfItem = priceAmountOfItem * subTaxRate / 100;
            amount += tempAmount + taxAmountOfItem;
            totalTaxValue += tempAmount - priceAmountOfItem + taxAmountOfItem;
            priceAmount += priceAmountOfItem;
            // Every tax on the line yields a summary entry at base × rate. Only exclusive taxes
            // also get an extra base value; for others it is 0.
            for (ProductTaxEntity tax : product.taxList) {
                if (tax.getnType() == 0) {
                    //外加
                    totalAmountOfSubTax = priceAmountOfItem;
                    xTaxBase = totalAmountOfSubTax * tax.getfValue() / 100;
                } else {
                    //内加
                    xTaxBase = 0;
                }
                taxAmountOfItemSubTax = priceAmountOfItem * tax.getfValue() / 100;
                entity.addTax(tax.getId(), tax.getsName(), tax.getfValue(), taxAmountOfItemSubTax, priceAmountOfItem, xTaxBase);
            }
        }
        entity.totalAmount = amount;
        entity.totalTax = totalTaxValue;
        return entity;
    }

    public PendingFullOrderDetail expand() {
        PendingFullOrderDetail result = new PendingFullOrderDetail();
        // The header is copied, but the product line objects themselves are shared with this
        // order.
        result.header = new PendingFullOrderDetail.Header(header);
        result.baseProducts.addAll(products);
        return result;
    }

    public PendingFullOrderDetail.Header getHeader() {
        return header;
    }

    public ArrayList<ProductOrderItem> getItems() {
        return items;
    }

    public double getTotalAmount() {
        return fTotalAmount;
    }

    public double getTotalQuantity() {
        return fTotalQuantity;
    }

    public boolean hasScanOrderPending() {
        // Only order type 3 can be pending; a status of 0 on any product line or order item
        // counts.
        if (header.orderType == 3) {
            for (PendingFullOrderDetail.Product product : products) {
                if (product.orderStatus == 0) {
                    return true;
                }
            }
            for (ProductOrderItem item : items) {
                if (item.getOrderStatus() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setItems(ArrayList<ProductOrderItem> items) {
        this.items = items;
    }

    public void setTotalAmount(double fTotalAmount) {
        this.fTotalAmount = fTotalAmount;
    }

    public void setTotalQuantity(double fTotalQuantity) {
        this.fTotalQuantity = fTotalQuantity;
    }


    /**
     * With -1 as the default status, lines of category 3 are always skipped. Lines with status 1
     * are skipped when pendingStatus is 1. In type 3 orders, lines with status 0 are skipped when
     * pendingStatus is 0 or -1.
     */
    public double calcAmount(final int pendingStatus) {
        double amount = 0;
        for (PendingFullOrderDetail.Product product : products) {
            if (pendingStatus == 1 && product.orderStatus == 1
                    || product.category == 3L) {
                continue;
            }

            if (header.orderType == 3 && (pendingStatus == 0 || pendingStatus == -1) && product.orderStatus == 0) {
                continue;
            }
            //quantity为0的货品不进行计算
            if (product.qty > 0) {
                String priceStr;
                if (product.origPrice != null) {
                    priceStr = product.getAttributeAndOrigPrice();
                } else {
                    priceStr = product.getAttributeAndPrice();
                }
                // Removes commas so that a string such as 1,250.5 parses as 1250.5.
                priceStr = priceStr.replace(",", "");
                amount += StringUtils.instance.toDouble(priceStr) * product.qty;
            }
        }
        return amount;
    }

    /**
     * Inner class, so each summary is tied to an enclosing PendingOrderDetail instance.
     */
    public class GstSummary {
        public HashMap<Long, TaxInSettementEntity> taxEntries;
        /**
         * 合计所有税价（也就是税基*税率的和）
         */
        public double totalTax;
        /**
         * 合计所有金额
         */
        public double totalAmount;

        /**
         * Creates the map on first use and merges entries by tax id. The first entry for an id
         * keeps its name and rate, and later calls only add to its amounts.
         */
        public void addTax(long id, String name, double rate, double tax, double priceAmount, double xTaxBase) {
            if (taxEntries == null) {
                taxEntries = new HashMap<>();
            }
            TaxInSettementEntity taxEntry = taxEntries.get(id);
            if (taxEntry == null) {
                taxEntries.put(id, new TaxInSettementEntity(id, name, rate, tax, priceAmount, xTaxBase));
            } else {
                taxEntry.addAmount(tax, priceAmount, xTaxBase);
            }
        }
    }

}
