/*
 * Holds five mutable lists of PosActivitySettementEntity trade records, one per payment channel
 * named by each field; equality compares all five lists.
 */
package app.poll.labels

import com.ixsalia.db.entity.TradeRecord
import com.ixsalia.main.PosActivitySettementEntity

data class SearchOrderPayEntity(
    val aliList: ArrayList<TradeRecord<PosActivitySettementEntity>>,
    val wechatList: ArrayList<TradeRecord<PosActivitySettementEntity>>,
    val unionList: ArrayList<TradeRecord<PosActivitySettementEntity>>,
    val ecnyList: ArrayList<TradeRecord<PosActivitySettementEntity>>,
    val wanYueList: ArrayList<TradeRecord<PosActivitySettementEntity>>
)
