package app.pos.order

import com.ixsalia.db.entity.BillSyncEntity
import com.ixsalia.db.entity.OrderRecord
import com.ixsalia.db.entity.TAccountDocTableEntity
import com.ixsalia.db.entity.TBpartnerChargeDocTableEntity
import com.ixsalia.db.entity.TradeEntity
import com.ixsalia.main.PosActivitySettementEntity

//将订单 和 结账的类封装起来
data class SettlementDocEntity(
        val settlementEntity: PosActivitySettementEntity,
        val shopID: Long,
        val headerTableEntity: BillSyncEntity,
        val productDocTableList: ArrayList<TradeEntity>,
        val productDocExt1TableList: ArrayList<OrderRecord>,
        val accountDocTableList: ArrayList<TAccountDocTableEntity>,
        val bpartnerChargeDocTableList: ArrayList<TBpartnerChargeDocTableEntity>
)
