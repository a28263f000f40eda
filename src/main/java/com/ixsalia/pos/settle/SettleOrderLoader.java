package com.ixsalia.pos.settle;

import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.pos.ReprintActivity;
import com.ixsalia.pos.model.orders.SettleOrderDetail;
import com.ixsalia.util.helpers.StringUtils;

/**
 * Reads a settled sale for its receipt (not in the first commit; written from its caller SettleReceiptPrinter,
 * which passes the order's number, time and totals): the sale's lines from the shop db as the reprint screen reads
 * them, with the received total the caller summed.
 */
public class SettleOrderLoader {

    /** the open table's name and diners of a table order (source 7) */
    public static class OpenTableInfo {
        public final String name;
        public final String person;

        public OpenTableInfo(String name, String person) {
            this.name = name;
            this.person = person;
        }
    }

    public static class Params {
        final String orderNo;
        final String orderKey;
        final double amount;
        final int userId;
        final int orderSource;
        final String tableNumber;
        final OpenTableInfo openTableInfo;

        public Params(String orderNo, String orderKey, double amount, int userId, int orderSource, String tableNumber,
                      OpenTableInfo openTableInfo) {
            this.orderNo = orderNo;
            this.orderKey = orderKey;
            this.amount = amount;
            this.userId = userId;
            this.orderSource = orderSource;
            this.tableNumber = tableNumber;
            this.openTableInfo = openTableInfo;
        }
    }

    public static class Result {
        public final SettleOrderDetail detail;

        Result(SettleOrderDetail detail) {
            this.detail = detail;
        }
    }

    public Result run(Params params) {
        PosActivitySettementEntity settlement = ReprintActivity.loadSettlement(
                new ReprintActivity.SettledOrder(params.orderNo, StringUtils.toLong(params.orderKey), params.amount));
        return new Result(new SettleOrderDetail(settlement));
    }
}
