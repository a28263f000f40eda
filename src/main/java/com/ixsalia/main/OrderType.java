/*
 * Describes one order type as an item for a selection dialog, with a numeric id, a string type id,
 * a display name and a tax string. The Builder fills instances, and its setTypeId also derives the
 * name by parsing the id and looking up a string resource for the five known keys. Both dialog
 * text methods return that name.
 */
package com.ixsalia.main;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.R;
import com.ixsalia.db.dialog.DialogItem;
import com.ixsalia.util.helpers.StringUtils;

public class OrderType implements DialogItem {
    public static final long PHONE_ORDER_TAX = 87001L;
    public static final long ONLINE_ORDER_TAX = 87002L;
    public static final long DINE_IN_TAX = 87003L;
    public static final long CARE_ORDER_TAX = 87004L;
    public static final long OTHER_ORDER_TAX = 87005L;
    private long id;
    private String orderTypeId;
    private String orderTypeName;
    private String orderTypeTaxs;

    /**
     * Maps 86001 through 86005 to localized strings through the application instance; any other
     * key gives an empty name.
     */
    private static String getTypeName(long typeKey) {
        if (typeKey == 86001L) {
            return RootApplication.getInstance2().getString(R.string.pos_telephone_order);
        } else if (typeKey == 86002L) {
            return RootApplication.getInstance2().getString(R.string.pos_car_order);
        } else if (typeKey == 86003L) {
            return RootApplication.getInstance2().getString(R.string.pos_table_order);
        } else if (typeKey == 86004L) {
            return RootApplication.getInstance2().getString(R.string.pos_report_transaction_pay_online_order);
        } else if (typeKey == 86005L) {
            return RootApplication.getInstance2().getString(R.string.main_setting_group_others);
        }
        return "";
    }

    public long getId() {
        return id;
    }

    @Override
    public long getIdOfItem() {
        return id;
    }

    public String getOrderTypeId() {
        return orderTypeId;
    }

    public String getOrderTypeName() {
        return orderTypeName;
    }

    public String getOrderTypeTaxs() {
        return orderTypeTaxs;
    }

    @Override
    public CharSequence getTextOfDialogItem() {
        return orderTypeName;
    }

    @Override
    public CharSequence getTextOfTextView() {
        return orderTypeName;
    }

    public static class Builder {
        private long typeKey;
        private String typeId;
        private String typeName;
        private String taxes;

        /**
         * typeKey becomes the item's id and is independent of typeId, so setting one never sets
         * the other.
         */
        public Builder setTypeKey(long typeKey) {
            this.typeKey = typeKey;
            return this;
        }

        public Builder setTaxes(String taxes) {
            this.taxes = taxes;
            return this;
        }

        /**
         * The name is derived only here, so a builder that never calls setTypeId builds an item
         * with a null name; for "86003" the name is the pos_table_order string.
         */
        public Builder setTypeId(String typeId) {
            this.typeId = typeId;
            typeName = OrderType.getTypeName(StringUtils.toLong(typeId));
            return this;
        }

        /**
         * Package-private; it writes all four fields onto an existing item, so code in this
         * package can refill one.
         */
        void applyTo(OrderType orderType) {
            orderType.id = typeKey;
            orderType.orderTypeId = typeId;
            orderType.orderTypeName = typeName;
            orderType.orderTypeTaxs = taxes;
        }

        public OrderType build() {
            OrderType item = new OrderType();
            applyTo(item);
            return item;
        }

    }
}
