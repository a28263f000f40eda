/*
 * Reverses a settled sales order or a return order: SalesOrderDeleter deletes the order inside a
 * transaction, and for a non-return order with pay items the refund is written as pay records,
 * member charge records and, on a partial refund, a member consumption update. The order-return
 * info is then sent to the server when online. A full refund is marked successful only if the
 * server accepts it, while a partial refund is marked successful locally and a failed sync is
 * re-queued. The outcome goes to TransactionReturnCallback, a member SMS notice is fetched and
 * sent through RxJava, and a TransactionDetailReport is submitted for non-return orders.
 */
package com.ixsalia.report.transactiondetail

import app.jaldevia.TrackLogger
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.db.bpartnercharge.BPartnerChargeDao
import com.ixsalia.db.bpartnercharge.VipDao
import com.ixsalia.db.entity.BpartnerDocEntity
import com.ixsalia.db.entity.DbInfoEntity
import com.ixsalia.db.entity.PosActivityPayTypeItem
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.db.shop.PreferenceManager2
import com.ixsalia.db.sync.DbSyncHelper
import com.ixsalia.db.sync.DbSyncHelper2
import com.ixsalia.db.util.ThreadDbPoolManager
import com.ixsalia.entity.ReturnInfo
import com.ixsalia.main.PosActivitySettlementModel
import com.ixsalia.member.report.MemberChargeDetailRecord
import com.ixsalia.member.setting.MemberSettings
import com.ixsalia.models.PayRecordDao
import com.ixsalia.pos.model.SalesOrderDeleter
import com.ixsalia.report.models.OrderSettlementReport
import com.ixsalia.report.models.TransactionDetailReport
import com.ixsalia.diamond.R
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.ReturnOrderUtil
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import java.util.concurrent.Callable

/**
 * Holds everything one deletion needs; run() performs the whole sequence synchronously and calls
 * the callback on whatever thread runs it.
 */
class DeleteOrderOrReturnAllRunnable(
        private val isReturnOrder: Boolean,
        private val payTypeItems: ArrayList<PosActivityPayTypeItem>?,
        private val resultCode: Int,
        private val mOrderNo: String,
        remark: String?,
        private val productDocEntity: OrderSettlementReport,
        private val isFullRefund: Boolean,
        private val mOrderTime: String,
        private val reportFlag: Boolean,
        private val member: BpartnerDocEntity?,
        private val transactionReturnCallBack: TransactionReturnCallback
) : Runnable {

    override fun run() {
        val salesOrderDeleter = SalesOrderDeleter(RootApplication.getInstance2())
        // Everything from deleteOrder to the charge and consumption writes happens between this
        // beginTransaction and the endTransaction below, and only the success paths further down
        // mark it successful.
        salesOrderDeleter.beginTransaction()
        // Compiles because BpartnerDocEntity is a VipEntity, so the member's balance can be passed
        // as a nullable value.
        val vipEntity: VipEntity? = member
        // The payTypeItems == null flag tells the deleter no pay items were supplied; a return
        // order passes its own number as the last argument, and any other order passes null.
        val deleteResult = salesOrderDeleter.deleteOrder(
                mOrderNo,
                productDocEntity.dateTimeLong,
                isFullRefund,
                vipEntity?.balance,
                isReturnOrder,
                payTypeItems == null,
                posSettings,
                member,
                if (isReturnOrder) mOrderNo else null
        )
        var result = deleteResult.success
        var dbInfoEntity: DbInfoEntity? = null
        var response: LqkDataResponse<*>? = null
        var isVipBalance = false

        // Every later step runs only while result stays true; a failed deletion goes straight to
        // endTransaction and reports deleteResult.errorMessage.
        if (result) {
            // Refund records are written only for a non-return order that came with pay items.
            if (!isReturnOrder && payTypeItems != null) {
                val payRecordDao = PayRecordDao(RootApplication.getInstance2())
                payRecordDao.setStartTime(deleteResult.startTime)
                var nId = deleteResult.lastRecordId
                // Falls back to the current time when the deleter has no last record ID. The
                // counter keeps rising across both loops: with lastRecordId 40 and two items, pay
                // records get 40 and 41 and charge records get "42" and "43".
                if (nId <= 0) {
                    nId = System.currentTimeMillis()
                }
                val returnOrderNo = deleteResult.returnOrderNo
                for (payTypeItem in payTypeItems) {
                    // Because && short-circuits, once one insert fails the remaining items are
                    // neither inserted nor given an ID.
                    result = result && payRecordDao.insertPayRecord(
                            false,
                            nId++,
                            payTypeItem.payTypeID,
                            payTypeItem.name,
                            "" + payTypeItem.amount,
                            returnOrderNo,
                            System.currentTimeMillis(),
                            payTypeItem.nSpareField1,
                            productDocEntity.orderSource,
                            payTypeItem.sSpareField1
                    )
                }
                payRecordDao.close()
                if (result && member != null) {
                    val isOpenChargePoints = LQKConfiguration.getInstance().isOpenChargePoints()


                    val chargeDao = BPartnerChargeDao(RootApplication.getInstance2())
                    chargeDao.setStartTime(deleteResult.startTime)

                    var chargeSum = 0.0
                    var pointsSum = 0.0
                    var chargeCredits = 0
                    // Example with 30 paid under payTypeID 10006 and 20 under another type:
                    // charges are 30 and 0, points -30 and -20, so chargeSum is 30 and pointsSum
                    // is -50.
                    payTypeItems.forEach { payTypeItem ->
                        // 只有 payTypeID 为 10006 的支付计入 charge
                        val charge = (if (payTypeItem.payTypeID == 10006) {
                            payTypeItem.amount
                        } else {
                            0.0
                        })

                        val points = -payTypeItem.amount
                        // 按配置的比例把退款金额折算为积分
                        val credits = if (isOpenChargePoints) {
                            // With a rule pair of (1, 10) and a 50 refund, points of -50 give
                            // credits (-50 * 0.1).toInt() = -5, and toInt truncates toward zero.
                            val pair = com.ixsalia.db.AppConfiguration.getInstance().getPointAccumulativeRule()
                            (points * (pair.first!! * 1.0 / pair.second!!)).toInt()
                        } else 0

                        // Once result is false the remaining inserts are skipped, but the sums
                        // below still add each item; they are only used while result holds.
                        result = result && chargeDao.insertChargeWithRecord(
                                member.ID,
                                charge,
                                370005,
                                points,
                                deleteResult.returnOrderNo,
                                "" + nId++,
                                credits,
                                payTypeItem.payTypeID.toLong(),
                                payTypeItem.nSpareField1.toLong(),
                                member,
                                BPartnerChargeDao.ChargeRecord()
                        )

                        chargeSum += charge
                        pointsSum += points
                        chargeCredits += credits
                    }
                    chargeDao.close()


                    if (result) {
                        // A full refund skips the member consumption update; a partial one adds
                        // the summed charge, points and credits to the member.
                        if (!isFullRefund) {
                            val vipDao = VipDao(RootApplication.getInstance2())
                            result = vipDao.addConsume(
                                    member.ID,
                                    chargeSum,
                                    -1,
                                    pointsSum,
                                    chargeCredits
                            )
                            vipDao.close()
                        }
                    }
                }
            }

            if (result) {
                try {
                    // If this load or the request throws during a full refund, response stays null
                    // and the refund fails with the message for error code 0.
                    dbInfoEntity = DbSyncHelper2.loadOrderReturnInfo(mOrderNo, deleteResult.returnOrderNo)
                    // 联网时提交到服务端，否则构造一个失败的结果
                    if (ThreadDbPoolManager.getInstance().isInternetAvailable) {
                        // isVipBalance records whether the request actually went out; it is passed
                        // along when a failed sync is re-queued.
                        isVipBalance = true
                        response = DbSyncHelper.request(dbInfoEntity, true, false)
                        TrackLogger.trackSettlementOrderNo(
                                mOrderNo + " -> " + deleteResult.returnOrderNo,
                                response.toString()
                        )
                    } else {
                        // The offline result still carries dbInfoEntity, so a partial refund
                        // re-queues it below.
                        response = LqkDataResponse(LqkResponse(false, 666666, ""), dbInfoEntity)
                        isVipBalance = false
                    }
                    TrackLogger.trackInfoLog("DeleteOrderOrReturnAllRunnable", response.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                    // For a partial refund, a thrown error still yields a failed response to
                    // re-queue when the info was loaded; without the info the whole operation
                    // fails.
                    if (!isFullRefund) {
                        if (dbInfoEntity != null) response = LqkDataResponse(LqkResponse(false, 0, ""), dbInfoEntity) else result = false
                    }
                }
            }

            if (result) {
                // A full refund is marked successful only when the server returned a successful
                // result; otherwise endTransaction runs without that mark.
                if (isFullRefund) {
                    if (response != null && response!!.lqkResponse?.isResult == true) {
                        if (member != null) {
                            sendMemberConsumeNotice(
                                    mOrderNo,
                                    member,
                                    member.ID,
                                    member.belongShopID.toLong(),
                                    productDocEntity.amountReceivable
                            )
                        }
                        salesOrderDeleter.setTransactionSuccessful()
                    }
                } else {
                    // A partial refund is marked successful regardless of the sync outcome, which
                    // is handled after the transaction ends.
                    if (member != null) {
                        sendMemberConsumeNotice(
                                mOrderNo,
                                member,
                                member.ID,
                                member.belongShopID.toLong(),
                                productDocEntity.amountReceivable
                        )
                    }
                    salesOrderDeleter.setTransactionSuccessful()
                }
            }
        }

        // Runs on every path, marked successful or not, before any callback fires.
        salesOrderDeleter.endTransaction()
        salesOrderDeleter.close()

        // For a full refund, a sync the server rejected reports the message mapped from its error
        // code.
        if (result) {
            if (isFullRefund) {
                if (response != null) {
                    if (response!!.lqkResponse!!.isResult) {
                        transactionReturnCallBack.onDeleteResult(true, "" + resultCode)
                    } else {
                        transactionReturnCallBack.onDeleteResult(false, ReturnOrderUtil.getReturnErrorMessage(response!!.lqkResponse!!.errorCode))
                    }
                } else {
                    transactionReturnCallBack.onDeleteResult(false, ReturnOrderUtil.getReturnErrorMessage(0))
                }
            } else {
                // A failed sync, including the offline result, is re-queued with a delay and the
                // caller is told through onSyncRollback; the deletion itself is still reported as
                // successful with resultCode.
                if (response != null && response!!.lqkResponse != null && !response!!.lqkResponse!!.isResult) {
                    if (dbInfoEntity != null) {
                        DbSyncHelper.enqueueDbInfoWithDelay(dbInfoEntity, false, isVipBalance)
                        transactionReturnCallBack.onSyncRollback()
                    }
                }
                transactionReturnCallBack.onDeleteResult(true, "" + resultCode)
            }
        } else {
            transactionReturnCallBack.onDeleteResult(false, deleteResult.errorMessage)
        }

        val setttlementNo = if (isReturnOrder) mOrderNo else deleteResult.returnOrderNo
        // Submitted after the callback whatever the outcome, but only for non-return orders.
        if (!isReturnOrder) {
            TransactionDetailReport(
                    RootApplication.getInstance2(),
                    productDocEntity,
                    setttlementNo,
                    member,
                    mOrderTime
            ).apply {
                this.reportFlag = this@DeleteOrderOrReturnAllRunnable.reportFlag
            }.submit()
        }
    }

    /**
     * Loads the member's current record on an IO thread and hands it to SmsNoticeConsumer on the
     * main thread, where errors are only printed. In RxJava 2 a null from the callable goes to the
     * error consumer, not to SmsNoticeConsumer.
     */
    fun sendMemberConsumeNotice(orderNo: String?, bpartnerDocEntity: BpartnerDocEntity, memberId: Long, shopId: Long, totalPayMoney: Double) {
        Observable.fromCallable(VipEntityCallable(shopId, memberId, bpartnerDocEntity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SmsNoticeConsumer(
                        totalPayMoney,
                        orderNo
                ), Consumer<Throwable> { it.printStackTrace() })
    }


    /**
     * Fetches the member from the server when online membership is set and otherwise from the
     * local VipDao; a shopId of 0 falls back to the shop ID in preferences.
     */
    private class VipEntityCallable(private val shopId: Long, private val memberId: Long, private val member: BpartnerDocEntity) : Callable<VipEntity?> {
        override fun call(): VipEntity? {
            val preferenceManager = PreferenceManager2(RootApplication.getInstance2())
            // 会员数据
            var vipEntity: VipEntity? = null
            if (preferenceManager.isOnlineMember()) {
                vipEntity = MemberChargeDetailRecord.getVipEntity(
                        memberId.toString() + "",
                        (if (shopId != 0L) shopId.toString() else preferenceManager.getShopId()) + ""
                )
            } else {
                val vipDao = VipDao(RootApplication.getInstance2())
                vipEntity = vipDao.findVip(memberId.toString() + "")
                vipDao.close()
            }
            preferenceManager.close()

            // Overwrites these two fields with the values on the member passed in, so the notice
            // uses them rather than the fetched ones.
            if (vipEntity != null) {
                // 会员消费首充积分
                vipEntity.firstSpendingCredits = member.firstSpendingCredits
            }

            if (vipEntity != null) {
                //会员赠送金额
                vipEntity.nowUseGiftAmount = member.nowUseGiftAmount
            }
            return vipEntity
        }

    }


    /**
     * Sends the consume SMS only when both notice settings are on and either the paid amount or
     * the first-spending credits is non-zero; when offline it shows a failure toast instead.
     */
    private class SmsNoticeConsumer(
            private val totalPayMoney: Double,
            private val orderNo: String?
    ) : Consumer<VipEntity?> {
        override fun accept(vipEntity: VipEntity?) {
            if (MemberSettings.getInstance().getBoolean("isOpenSMSNotice")) {
                if (MemberSettings.getInstance().getBoolean("isMemberConsumeNoticed")) {
                    if (totalPayMoney != 0.0 || vipEntity != null && vipEntity.firstSpendingCredits != 0.0) {
                        if (NetworkUtils.isNetworkAvailable(RootApplication.getInstance2())) {
                            if (vipEntity != null) {
                                val task = PosActivitySettlementModel.SendSmsTask(
                                        RootApplication.getInstance2(),
                                        orderNo,
                                        vipEntity,
                                        totalPayMoney,
                                        false
                                )
                                task.forceLoad()
                            }
                        } else {
                            ToastUtils.showResource(R.string.notice_sms_send_fail)
                        }

                    }
                }
            }
        }
    }

    private var posSettings: ReturnInfo?

    init {
        this.posSettings = null
    }
}
