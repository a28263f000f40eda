/*
 * Represents one order type as a dialog item made of an id, a display name and a custom flag.
 * Built-in types use the fixed ids declared here and are created by static factories as
 * non-custom, with names read from string resources through RootApplication; the two-argument
 * constructor marks a type as custom. Static lookups translate an id into a product-document flag,
 * a resource name or an id string, and each lookup has its own fallback for ids it does not list.
 */
package com.ixsalia.entity;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.dialog.DialogItem;
import com.ixsalia.infrastructure.R;

import java.util.ArrayList;

public class OrderType implements DialogItem {
    // 电话/堂吃/车销/其他
    public static final long PHONE_ORDER = 86001L;
    public static final long CAR_ORDER = 86002L;
    public static final long TABLE = 86003L;
    public static final long ONLINE_ORDER = 86004L;
    public static final long OTHER_ORDER = 86005L;

    // 外卖
    public static final long DELIVERY = 86006L;
    // 外带
    public static final long TAKE_AWAY = 86007L;
    // 新开单
    public static final long OPEN_TABLE = 86008L;
    // 堂吃[桌台]
    public static final long TABLE_DINE_IN = 86009L;
    // 外带[桌台]
    public static final long TABLE_TAKE_AWAY = 86010L;
    // 堂吃[新]
    public static final long NEW_OPEN_TABLE = 86011L;

    /**
     * Fallback result of getOrderPayMark for any id other than the phone, car and table ids.
     */
    private static final int CUSTOMIZED_ORDER_FLAG_IN_PRODUCTDOC = 9;
    // 电话/堂吃/车销/其他
    private static final int PHONE_ORDER_FLAG_IN_PRODUCTDOC = 5;
    private static final int TABLE_ORDER_FLAG_IN_PRODUCTDOC = 0;
    private static final int CAR_ORDER_FLAG_IN_PRODUCTDOC = 8;
    public static final int SCAN_ORDER_FLAG_IN_PRODUCTDOC = 14;
    public static final int OPEN_TABLE_ORDER_FLAG_IN_PRODUCTDOC = 7;
    public static final int NEW_OPEN_TABLE_ORDER_FLAG_IN_PRODUCTDOC = 17;

    private final long orderId;
    private String orderName;
    private boolean isCustomOrderType;

    /**
     * Types built here count as custom; the factories below use the three-argument form with false
     * instead.
     */
    public OrderType(long orderId, String orderName) {
        this(orderId, orderName, true);
    }

    public static OrderType getCarOrder() {
        return new OrderType(CAR_ORDER, RootApplication.getInstance2().getString(R.string.pos_car_order), false);
    }

    public static OrderType getOnLineOrder() {
        return new OrderType(ONLINE_ORDER, RootApplication.getInstance2().getString(R.string.pos_report_transaction_pay_online_order), false);
    }

    /**
     * A null list gives an empty list rather than null; names are added in list order.
     */
    public static ArrayList<String> getOrderTypeName(final ArrayList<OrderType> orderTypeList) {
        ArrayList<String> outStrings = new ArrayList<>();
        if (null != orderTypeList) {
            for (OrderType orderType : orderTypeList) {
                outStrings.add(orderType.getOrderName());
            }
        }
        return outStrings;
    }

    public static OrderType getOther() {
        return new OrderType(OTHER_ORDER, RootApplication.getInstance2().getString(R.string.main_setting_group_others), false);
    }

    public static OrderType getPhoneOrder() {
        return new OrderType(PHONE_ORDER, RootApplication.getInstance2().getString(R.string.pos_telephone_order), false);
    }

    public static OrderType getTable() {
        return new OrderType(TABLE, RootApplication.getInstance2().getString(R.string.pos_table_order), false);
    }

    /**
     * Only the phone, car and table ids have names here; every other id, ONLINE_ORDER and
     * OTHER_ORDER included, gives an empty string.
     */
    public static String getTypeName(long resId) {
        if (resId == PHONE_ORDER) {
            return RootApplication.getInstance2().getString(R.string.pos_telephone_order);
        } else if (resId == CAR_ORDER) {
            return RootApplication.getInstance2().getString(R.string.pos_car_order);
        } else if (resId == TABLE) {
            return RootApplication.getInstance2().getString(R.string.pos_table_order);
        } else {
            return "";
        }
    }

    /**
     * Compares id, custom flag and name, the same three fields that hashCode mixes, so equal
     * objects hash alike; a null orderName on this object throws NullPointerException in both
     * methods.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OrderType)) {
            return false;
        }

        OrderType other = (OrderType) obj;
        if (this.getOrderId() != ((OrderType) obj).getOrderId()) {
            return false;
        }
        if (this.isCustomOrderType() != ((OrderType) obj).isCustomOrderType()) {
            return false;
        }
        if (!this.getOrderName().equals(other.getOrderName())) {
            return false;
        }
        return true;
    }

    @Override
    public long getIdOfItem() {
        return orderId;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    /**
     * Applies the getOrderPayMark mapping to this instance's id.
     */
    public long getPackingOrderPayMark() {
        return OrderType.getOrderPayMark(orderId);
    }

    @Override
    public CharSequence getTextOfDialogItem() {
        return orderName;
    }

    @Override
    public CharSequence getTextOfTextView() {
        return orderName;
    }

    /**
     * Folds the long id into an int by XOR with its upper half; for 86001 the upper 32 bits are
     * zero, so the id contributes 86001 unchanged.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (int) (getOrderId() ^ (getOrderId() >>> 32));
        result = 31 * result + getOrderName().hashCode();
        result = 31 * result + (isCustomOrderType() ? 1 : 0);
        return result;
    }

    public boolean isCustomOrderType() {
        return isCustomOrderType;
    }

    public OrderType(long orderId, String orderName, boolean isCustomOrderType) {
        this.orderId = orderId;
        this.orderName = orderName;
        this.isCustomOrderType = isCustomOrderType;
    }

    /**
     * Starts from the custom flag 9 and overrides it for three ids: PHONE_ORDER gives 5, CAR_ORDER
     * 8 and TABLE 0, while ONLINE_ORDER, for example, keeps 9.
     */
    public static long getOrderPayMark(long orderId) {
        long payMark = CUSTOMIZED_ORDER_FLAG_IN_PRODUCTDOC;
        if (orderId == PHONE_ORDER)
            payMark = PHONE_ORDER_FLAG_IN_PRODUCTDOC;
        else if (orderId == CAR_ORDER)
            payMark = CAR_ORDER_FLAG_IN_PRODUCTDOC;
        else if (orderId == TABLE)
            payMark =  TABLE_ORDER_FLAG_IN_PRODUCTDOC;
        return payMark;
    }
    /**
     * Returns null only for 0. CAR_ORDER, TABLE and PHONE_ORDER give their own ids as text, and
     * any other non-zero id, such as ONLINE_ORDER 86004, gives "86005", the OTHER_ORDER id.
     */
    public static String getOrderTypeID(long orderTypeId) {
        if(orderTypeId==0) return null;
        else {
            if (orderTypeId == OrderType.CAR_ORDER) {
                return "86002";
            } else if (orderTypeId == OrderType.TABLE) {
                return "86003";
            } else if (orderTypeId == OrderType.PHONE_ORDER) {
                return"86001";
            } else {
                return "86005";
            }
        }
    }
}
