/*
 * Take-out entry point that turns an order into a PhoneOrders job and starts it asynchronously,
 * for either a pending order detail or a take-out order entity. The settings class it reports is
 * MainSetting.
 */
package com.ixsalia.takeaway;

import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.entity.TakeOrderEntity;
import com.ixsalia.main.PhoneOrders;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.util.helpers.StringUtils;

import java.util.ArrayList;

public class ConcretePosMainTakeOut extends AbstractPosMainTakeOut {

    @Override
    protected Class<?> getSettingClass() {
        return MainSetting.class;
    }

    @Override
    protected void startOrderFromDetail(PendingFullOrderDetail retailDetail, int requestCode, ArrayList<PosActivityPayTypeItem> settlementItems, SettlementListener settlementListener, double taxRate) {
        PhoneOrders phoneOrders = new PhoneOrders(this, retailDetail, 0, settlementItems, settlementListener);
        phoneOrders.setTotalAmount(taxRate)
                .startOrderAsyncTask();
    }

    @Override
    protected void startOrderFromEntity(TakeOrderEntity order, int requestCode, ArrayList<PosActivityPayTypeItem> settlementItems, boolean overwriteInventory, String remark, SettlementListener settlementListener, double taxRate, long deliveryFee) {
        final String type = order.getType();
        // For "weixin_eat_in" or "koubei" orders with a non-blank address, the address is parsed
        // as the table ID (type "koubei", address "12" gives 12). Any other case parses the serial
        // number instead.
        long tableID = (type.equals("weixin_eat_in") || type.equals("koubei")) &&
                !StringUtils.isBlank(order.getAddress()) ? StringUtils.toLong(order.getAddress()) :
                StringUtils.toLong(order.getSerialNumber());
        PhoneOrders phoneOrders = new PhoneOrders(
                this,
                order,
                requestCode,
                settlementItems,
                overwriteInventory,
                remark,
                settlementListener
        );
        // The received amount and the derived table ID are both set on the chained builder before
        // startOrderAsyncTask launches the job.
        phoneOrders.setTotalAmount(order.getReceived())
                .setTableID(tableID)
                .startOrderAsyncTask();
    }

}
