package com.ixsalia.report.models;

import com.ixsalia.util.helpers.NumberFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One pay type's line of the cash summary: its amount (shown grouped to the cent), its icon and
 * colour, the figures booked under the shift table's column names, and its breakdown (children: by
 * order type, member charges and returns, each with its own breakdown). id and payTypeId are the
 * pay type's account id.
 */
public class PayTypeItem {
    /** Told when the cash summary has been loaded. */
    public interface Callback {
    }

    /** The report whose cash summary is shown. */
    public interface ReportModel {
    }

    public final long id;
    public final long payTypeId;
    public final String name;
    /** Icon font glyph (string resource) of the pay type. */
    public final int icon;
    public final int color;
    /** The title of the group a child belongs to (consumption, charge, ...); null for the top line. */
    public String groupName;
    public double amount;
    public String amountString;
    public String amountText;
    public double saleAmount;
    public double returnAmount;
    public double chargeAmount;
    public double memberReturnAmount;
    /** Of an online pay type: what was booked by hand, and what was paid online. */
    public double markAmount;
    public double onlineAmount;

    private final Map<String, Double> columnAmounts = new HashMap<>();
    private final ArrayList<PayTypeItem> children = new ArrayList<>();

    public PayTypeItem(long accountId, String name, double amount, int icon, int color) {
        this.id = accountId;
        this.payTypeId = accountId;
        this.name = name;
        this.icon = icon;
        this.color = color;
        setAmount(amount);
    }

    public long getAccountId() {
        return id;
    }

    public void setAmount(double amount) {
        this.amount = amount;
        this.amountString = NumberFormatter.instance.formatValueGrouped(amount, true, false);
        this.amountText = amountString;
    }

    /** Adds to the figure booked under a shift table column (fSaleCashAmount, fSaleReturnMemberAmount, ...). */
    public void addAmount(String column, double value) {
        Double sum = columnAmounts.get(column);
        columnAmounts.put(column, (sum == null ? 0 : sum) + value);
    }

    /** The figure booked under a shift table column; 0 when nothing was. */
    public double getAmount(String column) {
        Double sum = columnAmounts.get(column);
        return sum == null ? 0 : sum;
    }

    /** Adds a line of the breakdown and returns it. */
    public PayTypeItem addChild(String groupName, String name, double amount, int color) {
        PayTypeItem child = new PayTypeItem(id, name, amount, icon, color);
        child.groupName = groupName;
        children.add(child);
        return child;
    }

    /** A breakdown line of an online pay type, with what was booked by hand and what was paid online. */
    public PayTypeItem addChild(String groupName, String name, double amount, int color, double mark, double online) {
        PayTypeItem child = addChild(groupName, name, amount, color);
        child.markAmount = mark;
        child.onlineAmount = online;
        return child;
    }

    public ArrayList<PayTypeItem> getChildren() {
        return children;
    }
}
