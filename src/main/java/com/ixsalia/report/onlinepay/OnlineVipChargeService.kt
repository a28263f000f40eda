/*
 * Books a member charge that was paid online: buildPaymentResult creates a new member with its
 * first charge, and buildRefundResult records a charge against a member that already exists. Both
 * paths run the same steps. They write the charge through a member model, then record
 * recharge-template gift products when the write succeeded, then start background sync and SMS
 * tasks when the network is up, and last print a receipt. toVipEntity turns the incoming data into
 * the new member for the creation path, and getChargeType supplies the charge-type code that both
 * paths store. Each database helper is opened and closed inside the step that uses it.
 */
package com.ixsalia.report.onlinepay

import android.content.Context
import com.ixsalia.basic.LQKVersion
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.db.entity.VipPasswordEntity
import com.ixsalia.db.entity.charge.ChargeRecordBuilder
import com.ixsalia.db.productext.ChargeDetailDb
import com.ixsalia.db.productext.ChargeRecordDb
import com.ixsalia.db.bpartnercharge.VipDao
import com.ixsalia.diamond.R
import com.ixsalia.entity.VipTempEntity
import com.ixsalia.member.model.PosMemberAddModel
import com.ixsalia.member.model.PosMemberChargeModel
import com.ixsalia.member.setting.MemberSettings
import com.ixsalia.member.setting.sms.SmsRequestFields
import com.ixsalia.print.model.PrintContent
import com.ixsalia.print.usage.receipt.model.ReceiptPrintData
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.NumberParser
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.model.LqkResponse
import com.zhuge.analysis.b.a
import java.util.Date
import java.util.HashMap

/**
 * Stores member charges that were paid online.
 */
class OnlineVipChargeService : OnlinePayService {
    /**
     * Creates a new member together with its first charge.
     * @param mContext Context
     * @param vipTempEntity charge data received from the online payment
     * @return LqkResponse
     */
    override fun buildPaymentResult(mContext: Context, vipTempEntity: VipTempEntity): LqkResponse {
        val startTimeText = vipTempEntity.startTime.toString()
        // The initial balance is parsed to a number only to test it for zero below.
        val initAmount = NumberParser.instance.parseObjectDouble(vipTempEntity.initialBalance).toDouble()
        // A zero initial balance gives row id "0". Otherwise startTime is used, e.g.
        // initialBalance 20 with startTime 5000 gives "5000".
        val rowIDText = if (initAmount == 0.0) "0" else vipTempEntity.startTime.toString()
        // The row id is parsed as a Double. If it is zero, either from a zero initial balance or a
        // zero startTime, the current time in milliseconds is used. Otherwise the value is the row
        // id plus one, so "5000" becomes "5001.0".
        val nDateTimeText = if (NumberParser.instance.parseLooseDouble(rowIDText) == 0.0) {
            System.currentTimeMillis().toString()
        } else {
            (NumberParser.instance.parseLooseDouble(rowIDText) + 1).toString()
        }
        val vipEntity = toVipEntity(vipTempEntity)
        val memberAddModel = PosMemberAddModel(mContext)
        // addVip receives the three ids derived above, the initial balance, the pay type and the
        // charge type as strings. Its Boolean result decides every later step.
        val paySuccess = memberAddModel.addVip(
                vipEntity,
                startTimeText,
                rowIDText,
                nDateTimeText,
                vipTempEntity.initialBalance.toString() + "",
                vipTempEntity.payTypeID.toString() + "",
                getChargeType(vipTempEntity).toString(),
                vipTempEntity.orderNo
        )
        // Record the gift products of the recharge template and store how many are left
        if (paySuccess && LQKVersion.isSupportChargeGift() && vipTempEntity.memberRechargeTemplateID > 0 && null != vipTempEntity.productEntity) {
            // This runs only after a successful add, so a failed member is never given a gift
            // record.
            val chargeRecordDb = ChargeRecordDb(mContext)
            val chargeRecordBuilder = ChargeRecordBuilder()
            chargeRecordBuilder.giftProductNum(vipTempEntity.giftProductNum)
            chargeRecordBuilder.productEntity(vipTempEntity.productEntity)
            chargeRecordDb.insert(chargeRecordBuilder.build())
            chargeRecordDb.close()
            val chargeDetailDb = ChargeDetailDb(mContext)
            // The remaining gift count is the template total minus the gifts in this charge,
            // formatted to three digits. For example, a total of 10 with 3 given stores the
            // formatted 7 against the template id.
            val num = NumberFormatter.instance.formatValueDigits(vipTempEntity.memberRechargeGiftTotalNum - vipTempEntity.giftProductNum, true, false, 3)
            chargeDetailDb.updateGiftNum(
                    vipTempEntity.memberRechargeTemplateID.toString() + "",
                    num
            )
            chargeDetailDb.close()
        }
        // On failure the model's message is returned, and no sync, SMS or receipt follows.
        if (!paySuccess) {
            return LqkResponse(false, 0, memberAddModel.crudMessage)
        }
        // Without a network nothing is synced here.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            PosMemberAddModel.OnlineSyncTask(mContext, startTimeText, rowIDText, nDateTimeText).forceLoad()
        }

        if (vipTempEntity.isNeedSendSms) {
            // When an SMS was asked for but the device is offline, only a toast is shown and no
            // send is retried.
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                ToastUtils.instance.showResource(R.string.notice_sms_send_fail)
            } else {
                val smsRequestFields = SmsRequestFields()
                // The fields hold the charge amount, the phone, the grant amount ("0" when there
                // is none), "1" or "2" depending on whether a grant exists, and the total. For
                // example, a charge of 100 with a grant of 20 gives a totalAmount of "120.0".
                smsRequestFields.payType = "" + vipTempEntity.chargeAmount.toString() + ""
                smsRequestFields.quantity = vipTempEntity.phone
                smsRequestFields.orderNo = if (vipTempEntity.chargeGrantAmount > 0.0) "" + vipTempEntity.chargeGrantAmount.toString() + "" else "0"
                smsRequestFields.shopId = if (vipTempEntity.chargeGrantAmount > 0.0) "1" else "2"
                smsRequestFields.totalAmount = "" + (vipTempEntity.chargeAmount +
                        vipTempEntity.chargeGrantAmount).toString() + ""
                PosMemberAddModel.SendSmsTask(mContext, smsRequestFields).forceLoad()
            }
        }

        val chargePrinting = ReceiptPrintData.getInstance(mContext)
        val chargeAmount = vipTempEntity.chargeAmount
        val grantAmount = vipTempEntity.chargeGrantAmount
        run {
            // The map carries the grant, the charge, the pay name, the phone and their sum as the
            // balance after the charge. For a new member that sum is the whole balance.
            val fields = HashMap<String, Any>()
            fields.put("\u8d60\u9001\u91d1\u989d", grantAmount)
            fields.put("\u5145\u503c\u91d1\u989d", chargeAmount)
            fields.put("\u5145\u503c\u65b9\u5f0f", vipTempEntity.payName)
            fields.put("\u4f1a\u5458\u624b\u673a\u53f7", vipEntity.phone)
            fields.put("\u5145\u503c\u540e\u4f59\u989d", chargeAmount + grantAmount)
            a.c().a(mContext, "\u4f1a\u5458\u5145\u503c", fields)
        }

        // A receipt is printed only when charge plus grant is positive, so a member created with a
        // zero charge gets no receipt.
        if (chargeAmount + grantAmount > 0) {
            val payType = vipTempEntity.payName
            val versionCode: String
            val builder = PrintContent.Builder()
            // A cash payment adds a blank line to a separate content block, which is printed
            // before the charge receipt.
            if (mContext.getString(com.ixsalia.db.R.string.pos_main_pay_payment_cash) == payType) {
                builder.appendBlankLine()
            }
            versionCode = RootApplication.getIxsaliaPreferenceManager().cashPayNameMode.toString()
            val printContent = builder.build()
            ReceiptPrintData.getInstance(mContext)
            chargePrinting.print(printContent)

            var vipName = vipEntity.name
            if (CommonUtil.isMaskVipName(mContext)) {
                vipName = StringUtils.maskName(vipName, "*")
            }
            var paymentMethod = payType
            // In this mode the cash payment name is left off the receipt
            if ("1" == versionCode && mContext.getString(com.ixsalia.db.R.string.pos_main_pay_payment_cash) == payType) {
                paymentMethod = ""
            }
            // The old balance is passed as 0.0 because the member is new. Phone and card are
            // masked in the middle with six asterisks.
            val printData = chargePrinting.getChargePrintContent(java.util.Date(System.currentTimeMillis()),
                    vipName,
                    StringUtils.maskMiddle(vipEntity.phone, "******"),
                    StringUtils.maskMiddle(vipEntity.card, "******"),
                    0.0,
                    chargeAmount,
                    grantAmount,
                    null, paymentMethod)
            chargePrinting.print(printData)
        }
        // paySuccess is always true here, because the false case returned earlier.
        return LqkResponse(paySuccess, 0, "")
    }

    /**
     * Builds the member entity from the online charge data.
     * @param vipTempEntity charge data received from the online payment
     * @return VipEntity
     */
    fun toVipEntity(vipTempEntity: VipTempEntity): VipEntity {
        // Both amounts go through their string form and are then parsed back to Double.
        val sChargeAmount = vipTempEntity.chargeAmount.toString() + ""
        val sChargeGrantAmount = vipTempEntity.chargeGrantAmount.toString() + ""
        val vipEntity = VipEntity()
        vipEntity.card = vipTempEntity.cardNumber
        vipEntity.levelNumber = StringUtils.parseLong(vipTempEntity.memberRankID)
        vipEntity.levelName = vipTempEntity.memberRankName
        // Every new member starts with a discount of 100.0.
        vipEntity.discount = java.lang.Double.parseDouble("100")
        vipEntity.name = vipTempEntity.name
        vipEntity.phone = vipTempEntity.phone
        vipEntity.chargeAmount = java.lang.Double.parseDouble(sChargeAmount)
        vipEntity.chargeGrantAmount = java.lang.Double.valueOf(sChargeGrantAmount)
        vipEntity.setBirthday(vipTempEntity.birthday)
        vipEntity.vipPasswordEntity = VipPasswordEntity()
        vipEntity.vipPasswordEntity.password = vipTempEntity.isPayPassword.toString() + ""
        vipEntity.vipPasswordEntity.isOpen = vipTempEntity.isPayPassword
        // The member is assigned to the shop stored in the preferences.
        vipEntity.belongShopID = Integer.valueOf(RootApplication.getIxsaliaPreferenceManager().shopId)
        // The balance is set to 0.0 here no matter what the charge amounts are.
        vipEntity.balance = 0.0
        vipEntity.remark = vipTempEntity.remark
        // The effective period's end and start are stored as strings in endTime and createTime.
        vipEntity.endTime = vipTempEntity.memberEffectivePeriodEndTime.toString() + ""
        vipEntity.createTime = vipTempEntity.memberEffectivePeriodStartTime.toString() + ""
        // A missing usable gift amount is stored as 0.0.
        vipEntity.canUseGiftAmount = vipTempEntity.canUseGiftAmount ?: 0.0
        return vipEntity
    }

    /**
     * Records a charge for an existing member.
     * @param mContext Context
     * @param vipTempEntity charge data received from the online payment
     * @return LqkResponse
     */
    override fun buildRefundResult(mContext: Context, vipTempEntity: VipTempEntity): LqkResponse {
        // The existing member is read first and the DAO is closed before use. Its balance is the
        // basis for the old and new amounts below.
        val vipDao = VipDao(RootApplication.getAppContext())
        val oldVipEntity = vipDao.getVipEntityById(vipTempEntity.vipID.toString() + "")
        vipDao.close()

        val nDateTime = vipTempEntity.startTime
        val posMemberChargeModel = PosMemberChargeModel(mContext)

        // startTime serves as the charge id, the _id and nDateTime, and the same value later keys
        // the sync task.
        posMemberChargeModel.setChargeId(nDateTime)
        posMemberChargeModel.setField("_id", nDateTime.toString() + "")
        posMemberChargeModel.setField("nBPartnerID", "" + vipTempEntity.vipID.toString() + "")
        posMemberChargeModel.setField("sBPartnerNumber", vipTempEntity.cardNumber)
        posMemberChargeModel.setField("sBPartnerMobile", vipTempEntity.phone)
        posMemberChargeModel.setField("sBPartnerName", vipTempEntity.name)
        posMemberChargeModel.setField("nChargeType", "370004")
        posMemberChargeModel.setField("fOldAmount", "" + oldVipEntity.balance.toString() + "")
        // The charge and new-amount fields include the grant, but fReceived holds only the paid
        // amount. For example, an old balance of 50 with a charge of 100 and a grant of 20 stores
        // 50.0, 120.0, 170.0 and 100.0.
        posMemberChargeModel.setField("fChargeAmount", "" + (vipTempEntity.chargeAmount + vipTempEntity.chargeGrantAmount).toString() + "")
        posMemberChargeModel.setField("fNewAmount", "" + (oldVipEntity.balance + vipTempEntity.chargeAmount + vipTempEntity.chargeGrantAmount).toString() + "")
        posMemberChargeModel.setField("nOperationTime", "" + System.currentTimeMillis().toString() + "")
        posMemberChargeModel.setField("fReceived", "" + vipTempEntity.chargeAmount.toString() + "")
        posMemberChargeModel.setField("nDateTime", nDateTime.toString() + "")
        posMemberChargeModel.setField("nSpareField2", vipTempEntity.payTypeID.toString() + "")
        posMemberChargeModel.setField("nSpareField4", "" + RootApplication.getIxsaliaPreferenceManager().chargeSpareField4.toString() + "")
        posMemberChargeModel.setField("nUserID", RootApplication.getIxsaliaPreferenceManager().userId)
        posMemberChargeModel.setField("sSpareField5", "" + LQKConfiguration.getInstance().chargeSpareField5.toString() + "")
        posMemberChargeModel.setField("sText", vipTempEntity.orderNo)
        posMemberChargeModel.setField("sSpareField4", "1")
        posMemberChargeModel.setField("nSpareField3", "" + getChargeType(vipTempEntity).toString() + "")
        // fSpareField2 falls back to 0.0, while fSpareField4 falls back to the grant amount when
        // no usable gift amount is given.
        posMemberChargeModel.setField("fSpareField2", "" + (vipTempEntity.canUseGiftAmount ?: 0.0) + "")
        posMemberChargeModel.setField("fSpareField5", "" + vipTempEntity.chargeGrantAmount.toString() + "")
        posMemberChargeModel.setField("fSpareField4", (vipTempEntity.canUseGiftAmount ?: (0 + vipTempEntity.chargeGrantAmount)).toString() + "")
        // createCharge's result gates the gift record, the sync, the SMS and the receipt. The
        // model is closed right after.
        val result = posMemberChargeModel.createCharge()
        posMemberChargeModel.close()

        // Record the gift products of the recharge template and store how many are left
        if (result && LQKVersion.isSupportChargeGift() && vipTempEntity.memberRechargeTemplateID > 0 && null != vipTempEntity.productEntity) {
            val chargeRecordDb = ChargeRecordDb(mContext)
            val chargeRecordBuilder = ChargeRecordBuilder()
            chargeRecordBuilder.giftProductNum(vipTempEntity.giftProductNum)
            chargeRecordBuilder.productEntity(vipTempEntity.productEntity)
            chargeRecordDb.insert(chargeRecordBuilder.build())
            chargeRecordDb.close()
            val chargeDetailDb = ChargeDetailDb(mContext)
            chargeDetailDb.updateGiftNum(
                    vipTempEntity.memberRechargeTemplateID.toString() + "",
                    NumberFormatter.instance.formatValueDigits(
                            vipTempEntity.memberRechargeGiftTotalNum - vipTempEntity.giftProductNum, true, false, 3)
            )
            chargeDetailDb.close()
        }

        // Sync and SMS both need a successful charge and a network at this moment, so an offline
        // charge is neither synced nor texted here.
        if (result && NetworkUtils.isNetworkAvailable(mContext)) {
            PosMemberChargeModel.OnlineSyncTask(mContext, nDateTime.toString() + "").forceLoad()
            val smsRequestFields = SmsRequestFields()
            smsRequestFields.payType = "" + vipTempEntity.chargeAmount.toString() + ""
            smsRequestFields.quantity = vipTempEntity.phone
            smsRequestFields.orderNo = if (vipTempEntity.chargeGrantAmount > 0.0) "" + vipTempEntity.chargeGrantAmount.toString() + "" else "0"
            smsRequestFields.shopId = if (vipTempEntity.chargeGrantAmount > 0.0) "1" else "2"
            // Unlike the creation path, the SMS total includes the old balance, e.g. 50 + 100 + 20
            // gives "170.0".
            smsRequestFields.totalAmount = "" + (oldVipEntity.balance +
                    vipTempEntity.chargeAmount +
                    vipTempEntity.chargeGrantAmount).toString() + ""
            // Send the SMS when charge notices are switched on or the charge asked for one
            if (MemberSettings.getInstance().getBoolean("isOpenSMSNotice")
                    && MemberSettings.getInstance().getBoolean("isMemberChargeNoticed") || vipTempEntity.isNeedSendSms) {
                // An SMS is sent only when both member settings are true or the charge itself
                // asked for one. The network is then checked again before sending.
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastUtils.instance.showResource(R.string.notice_sms_send_fail)
                } else {
                    PosMemberAddModel.SendSmsTask(mContext, smsRequestFields).forceLoad()
                }
            }
        }

        if (result) {
            val chargePrinting = ReceiptPrintData.getInstance(mContext)
            // The old balance is formatted as a grouped number and parsed back to a Double for the
            // receipt. The name is printed as it was received, and phone and card are masked in
            // the middle.
            val content: PrintContent = chargePrinting.getChargePrintContent(java.util.Date(System.currentTimeMillis()),
                    vipTempEntity.name,
                    StringUtils.maskMiddle(vipTempEntity.phone, "******"),
                    StringUtils.maskMiddle(vipTempEntity.cardNumber, "******"),
                    StringUtils.instance.toDouble(NumberFormatter.instance.formatValueGrouped(oldVipEntity.balance, true, false)),
                    vipTempEntity.chargeAmount,
                    vipTempEntity.chargeGrantAmount,
                    null, vipTempEntity.payName)
            chargePrinting.print(content)
        }
        // The response carries only the createCharge result, with code 0 and an empty message in
        // both cases.
        return LqkResponse(result, 0, "")
    }

    /**
     * Charge type stored with the charge record.
     * @param vipTempEntity charge data received from the online payment
     * @return int
     */
    fun getChargeType(vipTempEntity: VipTempEntity): Int {
        // Pay type 10007 maps to 370013, and any other pay type maps to 370015.
        val chargeType = if (vipTempEntity.payTypeID == 10007) {
            370013
        } else {
            370015
        }
        return chargeType
    }
}
