/*
 * Builds the server URLs the client calls. Most methods take one base domain from DomainManager
 * and append a fixed path. Nothing is cached, so each call reflects the domain DomainManager
 * returns at that moment. ServerUrls is a singleton object that implements ServerEndpoints, so
 * callers can reach the overrides through that interface. A few extra builders and the @JvmStatic
 * helpers are reachable only through ServerUrls itself. Some paths get an ?id= query built from
 * AppGlobals.timestamp, some end in an open query key or hold positional %n$s placeholders for the
 * caller to fill, and one picks an id from the product edition.
 */
package com.ixsalia.pos.core

import com.ixsalia.basic.LQKVersion
import com.ixsalia.pos.domain.config.DomainManager
import com.ixsalia.pos.appinfo.AppIds
import com.ixsalia.util.AppGlobals
import com.ixsalia.util.device.DeviceIdProvider

/**
 * As a Kotlin object there is exactly one instance, created on first access. It holds no mutable
 * fields, and each method rebuilds its string on every call by concatenation. A domain value
 * changed in DomainManager therefore shows up in the next URL built, with no refresh step needed
 * here.
 */
object ServerUrls : ServerEndpoints {

    /**
     * Exposes the singleton to Java as a static field, so Java code can write ServerUrls.instance
     * instead of ServerUrls.INSTANCE. It refers to the same object as this.
     */
    @JvmField
    val instance: ServerUrls = this

    /** The message centre's client is registered under the product id. */
    @JvmStatic
    fun getMessageAppId(): String = AppIds.productId

    /**
     * Static for Java callers. It returns the news-system nginx domain as is, with no path
     * appended, which differs from getNewsSystemDomain used by newsStatus, deleteNews and
     * getNewsData.
     */
    @JvmStatic
    fun getMessageApiUrl(): String = DomainManager.newsSystemNginxDomain

    /**
     * Returns DomainManager.appKey unchanged. Together with getMessageAppId and getMessageApiUrl
     * it forms the set of three static values read for the message centre.
     */
    @JvmStatic
    fun getMessageAppKey(): String = DomainManager.appKey

    /** The object storage endpoint that the file uploader's client is made for. */
    fun ossEndpoint(): String = DomainManager.ossEndpoint

    /** The mini program's address, which the mini-program page shows as a QR code (the mini-program domain). */
    fun miniProgramUrl(): String = DomainManager.getXiaoDomain()

    /**
     * Requires that AppGlobals already holds the Application. The !! turns a null from
     * getApplication() into a NullPointerException at this point, rather than passing null on to
     * DeviceIdProvider.
     */
    @JvmStatic
    fun getDeviceId(): String = DeviceIdProvider.getDeviceId(AppGlobals.instance.getApplication()!!)

    /**
     * Builds the query suffix that some endpoints carry. With a timestamp of 12345 it yields
     * "?id=12345". It begins with ?, so it only fits a path that has no query yet, and none of the
     * paths it is appended to in this object contain one.
     */
    private fun idQuerySuffix(): String {
        return "?id=" + this.timestamp()
    }

    /**
     * Reads AppGlobals.timestamp afresh on each call instead of storing it. Two URLs built at
     * different moments can therefore carry different ids if that value changes in between.
     */
    private fun timestamp(): Long {
        return AppGlobals.timestamp
    }

    /**
     * No slash is inserted between domain and path anywhere in this object. Online-domain paths
     * start without one, whereas hotpatch, channel, oauth and interface paths start with /. For an
     * online domain value D, this returns D + "new/member/check?id=" + timestamp.
     */
    override fun memberCheck(): String {
        return DomainManager.getOnlineDomain() + "new/member/check" + idQuerySuffix()
    }

    /**
     * Open-table domain. changeTable, orderOrder, completeOrder, confirmOrder, deleteOrder and the
     * other order/ paths on that domain share this form.
     */
    override fun orderStatusPush(): String {
        return DomainManager.getOpenTableDomain() + "order/status-push"
    }

    /**
     * Order domain. elemeShopsUpdate posts to push/update-eleme-shops on the same domain, the
     * matching path for the other platform.
     */
    override fun meituanShopsUpdate(): String {
        return DomainManager.getOrderDomain() + "push/update-meituan-shops"
    }

    /**
     * Online domain. applicationOrderConfirm is the confirm path under the same
     * new/application-order/ prefix.
     */
    override fun applicationOrderDetail(): String {
        return DomainManager.getOnlineDomain() + "new/application-order/detail"
    }

    /**
     * One of the sql/report/ builders on the online domain. Unlike discount-data, shift-data and
     * sales-rank, this -all path has no non-all counterpart here.
     */
    override fun orderDataAllReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/order-data-all"
    }

    /**
     * Uses the order backup domain. The meituan/ and new/client/mt/ paths use the order domain
     * instead.
     */
    override fun mtUnbind(): String {
        return DomainManager.getOrderBackupDomain() + "mt/unbind"
    }

    /**
     * Wallet domain. qrcodeUrl and onlinePayQrcode are the other paths under onlinepaybind/.
     */
    override fun staticBarcode(): String {
        return DomainManager.getWalletDomain() + "onlinepaybind/get-static-barcode"
    }

    override fun changeTable(): String {
        return DomainManager.getOpenTableDomain() + "order/change-table"
    }

    /**
     * Hotpatch domain with a leading-slash path. Every /vip/ builder in this object uses this
     * domain and form.
     */
    override fun vipSmsSendDetails(): String {
        return DomainManager.getHotpatchDomain() + "/vip/query-sms-send-details"
    }

    /**
     * Order domain. meituanTuanCallback is the sibling callback under meituan/.
     */
    override fun meituanTakeawayCallback(): String {
        return DomainManager.getOrderDomain() + "meituan/takeaway-callback"
    }

    override fun periodProductSalesAllReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/period-product-sales-all"
    }

    /**
     * Channel-domain paths carry a leading slash, as here and in shopIsOurs, shopMine and
     * shopIndex.
     */
    override fun shopUpdate(): String {
        return DomainManager.getChannelDomain() + "/shop/update"
    }

    override fun shopIsOurs(): String {
        return DomainManager.getChannelDomain() + "/shop/isours"
    }

    /**
     * Passes DomainManager's APK bucket value through with nothing appended.
     */
    override fun apkBucket(): String {
        return DomainManager.getApkBucket()
    }

    override fun vipResendSms(): String {
        return DomainManager.getHotpatchDomain() + "/vip/resend-message-by-sms"
    }

    override fun meituanTuanCallback(): String {
        return DomainManager.getOrderDomain() + "meituan/tuan-callback"
    }

    override fun periodSalesSumReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/period-sales-sum"
    }

    /**
     * Interface domain with a leading-slash path. serverCommandOperator is the only other builder
     * on this domain.
     */
    override fun recordLogApi(): String {
        return DomainManager.getInterfaceDomain() + "/api/v1/record-log"
    }

    override fun walletStatus(): String {
        return DomainManager.getWalletDomain() + "wallet/status"
    }

    /**
     * Returns the resource domain unchanged, so a caller appending a path must supply its own
     * separator.
     */
    override fun resourceDomain(): String {
        return DomainManager.getResourceDomain()
    }

    override fun wechatSaveOfficialAccount(): String {
        return DomainManager.getOrderDomain() + "wechat/save-official-account"
    }

    /**
     * Not an override, so this is not reachable through ServerEndpoints; callers must name ServerUrls
     * directly.
     */
    fun channelInfo(): String {
        return DomainManager.getChannelDomain() + "/interface/channel-info"
    }

    override fun messagePostTime(): String {
        return DomainManager.getHotpatchDomain() + "/message/posttime"
    }

    override fun pushUpload(): String {
        return DomainManager.getOrderDomain() + "push/upload"
    }

    /**
     * order/order on the open-table domain. This is distinct from the new/order/order/ paths such
     * as openOrder and mergeTable, which sit on the order domain.
     */
    override fun orderOrder(): String {
        return DomainManager.getOpenTableDomain() + "order/order"
    }

    /**
     * ossDomain, ossHost and the ossEndpoint property read three separate DomainManager values.
     * Each is returned unchanged.
     */
    override fun ossDomain(): String {
        return DomainManager.getOssDomain()
    }

    override fun vipSendMassDiscountMessages(): String {
        return DomainManager.getHotpatchDomain() + "/vip/send-mass-discount-messages"
    }

    /**
     * This vip/ path is on the online domain and has no leading slash, unlike the hotpatch /vip/
     * paths.
     */
    override fun vipChargeDocList(): String {
        return DomainManager.getOnlineDomain() + "vip/charge-doc-list-api"
    }

    override fun takeawayPhoneNumberCallback(): String {
        return DomainManager.getOrderDomain() + "takeaway/phone-number-callback"
    }

    /**
     * The only .php path on the interface domain. It also carries the suffix, so the result ends
     * in serverCommandOperator.php?id= followed by the timestamp.
     */
    override fun serverCommandOperator(): String {
        return DomainManager.getInterfaceDomain() + "/serverCommandOperator.php" + idQuerySuffix()
    }

    override fun memberActivateCard(): String {
        return DomainManager.getOnlineDomain() + "new/member/activateCard"
    }

    override fun ossHost(): String {
        return DomainManager.getOssHost()
    }

    override fun vipShowSendList(): String {
        return DomainManager.getHotpatchDomain() + "/vip/show-send-list"
    }

    /**
     * Hotpatch domain. infoPreCheck and infoIndex are the other /info/ paths.
     */
    override fun infoCheck(): String {
        return DomainManager.getHotpatchDomain() + "/info/check"
    }

    /**
     * Order backup domain. migrateTopUpProducts is the related new/client/shop/ path on the same
     * domain.
     */
    override fun productTopUp(): String {
        return DomainManager.getOrderBackupDomain() + "new/client/shop/productTopUp"
    }

    /**
     * Wallet domain. wanyueQuery is the matching query path under wanyue/index/.
     */
    override fun wanyueCreate(): String {
        return DomainManager.getWalletDomain() + "wanyue/index/create"
    }

    /**
     * Six bpartner/ builders append the ?id= suffix: chargedoc, charge, check, edit, memberlist
     * and new. bpartnerUpdateLevel, bpartnerMemberInfo, bpartnerChargeDocList, bpartnerAllMember
     * and bpartnerGetLevel do not.
     */
    override fun bpartnerChargeDoc(): String {
        return DomainManager.getOnlineDomain() + "bpartner/chargedoc" + idQuerySuffix()
    }

    override fun phoneComplete(): String {
        return DomainManager.getOrderDomain() + "phone/complete"
    }

    override fun vipSendMessageSms(): String {
        return DomainManager.getHotpatchDomain() + "/vip/send-message-by-sms"
    }

    /**
     * Order domain, under new/client/. It is not on the open-table domain, despite being a print
     * action tied to orders.
     */
    override fun cloudPrinterPrint(): String {
        return DomainManager.getOrderDomain() + "new/client/cloud-printer/print"
    }

    /**
     * A CDN page rather than an API path. Like every CDN path built here, it has no leading slash.
     */
    override fun activityIndexPage(): String {
        return DomainManager.getCdnDomain() + "activity/index.html"
    }

    override fun wanyueQuery(): String {
        return DomainManager.getWalletDomain() + "wanyue/index/query"
    }

    override fun bpartnerCharge(): String {
        return DomainManager.getOnlineDomain() + "bpartner/charge" + idQuerySuffix()
    }

    override fun productUnitAdd(): String {
        return DomainManager.getOrderDomain() + "new/client/product-unit/addUnit"
    }

    /**
     * Order mirror domain. gettingPayShop, gettingShop, settingPayShop, settingShop and
     * tokenGenerate are the five builders on it.
     */
    override fun gettingPayShop(): String {
        return DomainManager.getOrderMirrorDomain() + "shop/gettingpay"
    }

    /**
     * cloudServiceVip fee, query and qrcode sit on the online domain, beside the separate
     * new/cloudService/ group.
     */
    override fun cloudServiceVipFee(): String {
        return DomainManager.getOnlineDomain() + "new/cloudServiceVip/fee"
    }

    override fun updateIndex(): String {
        return DomainManager.getHotpatchDomain() + "/update/index"
    }

    /**
     * CDN page under yang/. This is a different folder from the classes/videos/ pages.
     */
    override fun appletMemberPage(): String {
        return DomainManager.getCdnDomain() + "yang/appletmember.html"
    }

    override fun bpartnerCheck(): String {
        return DomainManager.getOnlineDomain() + "bpartner/check" + idQuerySuffix()
    }

    override fun productUnitDelete(): String {
        return DomainManager.getOrderDomain() + "new/client/product-unit/delUnit"
    }

    override fun gettingShop(): String {
        return DomainManager.getOrderMirrorDomain() + "shop/gettingshop"
    }

    override fun cloudServiceVipQuery(): String {
        return DomainManager.getOnlineDomain() + "new/cloudServiceVip/query"
    }

    override fun searchIndex(): String {
        return DomainManager.getHotpatchDomain() + "/search/index"
    }

    /**
     * Id 3 is part of the literal, not a parameter. messageDetail1, 2, 4, 5, 8 and 18 follow the
     * same pattern, and 8 and 18 also fix a type.
     */
    override fun messageDetail3(): String {
        return DomainManager.getHotpatchDomain() + "/message/detail?id=3"
    }

    override fun bpartnerEdit(): String {
        return DomainManager.getOnlineDomain() + "bpartner/edit" + idQuerySuffix()
    }

    override fun productUnitEdit(): String {
        return DomainManager.getOrderDomain() + "new/client/product-unit/editUnit"
    }

    override fun tokenGenerate(): String {
        return DomainManager.getOrderMirrorDomain() + "token/generate"
    }

    override fun cloudServiceVipQrcode(): String {
        return DomainManager.getOnlineDomain() + "new/cloudServiceVip/qrcode"
    }

    /**
     * Online domain under sql/report/. oneDaySummaryReport is the separately named one-day-summary
     * path.
     */
    override fun daySummaryReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/day-summary"
    }

    /**
     * Wallet domain. wxserviceReverse, wxserviceRefund and wxserviceRefundQuery share the
     * wxservice/ prefix.
     */
    override fun wxserviceBarcodePay(): String {
        return DomainManager.getWalletDomain() + "wxservice/barcodepay"
    }

    override fun bpartnerMemberList(): String {
        return DomainManager.getOnlineDomain() + "bpartner/memberlist" + idQuerySuffix()
    }

    override fun productUnitList(): String {
        return DomainManager.getOrderDomain() + "new/client/product-unit/units"
    }

    override fun settingPayShop(): String {
        return DomainManager.getOrderMirrorDomain() + "shop/settingpay"
    }

    /**
     * Online domain. dataDelete, despite the similar name, is built on the hotpatch domain.
     */
    override fun dataSync(): String {
        return DomainManager.getOnlineDomain() + "new/data/sync"
    }

    override fun discountDataReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/discount-data"
    }

    override fun wxserviceReverse(): String {
        return DomainManager.getWalletDomain() + "wxservice/reverse"
    }

    /** The refund of an online-paid order (out_trade_no, out_refund_no, total_amount): the refund tasks post it. */
    fun wxserviceRefund(): String {
        // Not an override, so it is reached only through ServerUrls.
        return DomainManager.getWalletDomain() + "wxservice/refund"
    }

    /** The state of a refund that the server took but had not finished. */
    fun wxserviceRefundQuery(): String {
        // Also not an override. It is the query counterpart of wxserviceRefund on the same wallet
        // domain.
        return DomainManager.getWalletDomain() + "wxservice/refundquery"
    }

    override fun bpartnerNew(): String {
        return DomainManager.getOnlineDomain() + "bpartner/new" + idQuerySuffix()
    }

    override fun shopMine(): String {
        return DomainManager.getChannelDomain() + "/shop/mine"
    }

    override fun settingShop(): String {
        return DomainManager.getOrderMirrorDomain() + "shop/settingshop"
    }

    /**
     * Hotpatch domain with a leading slash, whereas dataSync uses the online domain.
     */
    override fun dataDelete(): String {
        return DomainManager.getHotpatchDomain() + "/data/delete"
    }

    override fun discountDataAllReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/discount-data-all"
    }

    /**
     * One of the new/member/ paths on the online domain that does not carry the ?id= suffix.
     */
    override fun memberReturnCard(): String {
        return DomainManager.getOnlineDomain() + "new/member/returnCard"
    }

    override fun shopIndex(): String {
        return DomainManager.getChannelDomain() + "/shop/index"
    }

    override fun vipUpdateSendTask(): String {
        return DomainManager.getHotpatchDomain() + "/vip/update-send-task"
    }

    /**
     * Static for Java callers and not an override, so ServerEndpoints does not expose it. It uses
     * the online domain with no ?id= suffix.
     */
    @JvmStatic
    fun deviceAdd(): String {
        return DomainManager.getOnlineDomain() + "device/add"
    }

    /**
     * One of four sql/record/ paths on the online domain, along with orderRecord, orderNumberList
     * and searchOneProductInfo.
     */
    override fun lastShiftRecord(): String {
        return DomainManager.getOnlineDomain() + "sql/record/last-shift"
    }

    /**
     * The only channel-domain path that carries the ?id= suffix.
     */
    override fun checkBpartner(): String {
        return DomainManager.getChannelDomain() + "/interface/check-bpartner" + idQuerySuffix()
    }

    override fun promotionQueryOne(): String {
        return DomainManager.getOrderDomain() + "api/promotion/query-one"
    }

    override fun vipDeleteSendTask(): String {
        return DomainManager.getHotpatchDomain() + "/vip/delete-send-task"
    }

    /**
     * Download domain, which no other builder here uses. The path starts with a slash.
     */
    override fun fileHttpSender(): String {
        return DomainManager.getDownloadDomain() + "/fileHttpSender.php"
    }

    override fun oneDayDiscountSummaryReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/one-day-discount-summary"
    }

    /**
     * Ads domain, used only by this builder.
     */
    override fun serverIpStatic(): String {
        return DomainManager.getAdsDomain() + "static/server-ip"
    }

    /**
     * Channel domain. accountChargePrecreate and accountChargeCheck use the separate
     * /account-charge/ prefix.
     */
    override fun accountDeadlineRegister(): String {
        return DomainManager.getChannelDomain() + "/account-deadline-charge/register"
    }

    override fun vipPauseSendTask(): String {
        return DomainManager.getHotpatchDomain() + "/vip/pause-send-task"
    }

    /**
     * Order domain under new/client/dy/, shared with dyCouponReverse, dyCouponVerify,
     * dyPrepareCheck and dySet.
     */
    override fun dyCouponList(): String {
        return DomainManager.getOrderDomain() + "new/client/dy/couponList"
    }

    override fun orderRecord(): String {
        return DomainManager.getOnlineDomain() + "sql/record/order"
    }

    override fun memberDetail(): String {
        return DomainManager.getOnlineDomain() + "new/member/detail"
    }

    override fun accountChargePrecreate(): String {
        return DomainManager.getChannelDomain() + "/account-charge/precreate"
    }

    override fun vipSendTaskDetail(): String {
        return DomainManager.getHotpatchDomain() + "/vip/send-task-detail"
    }

    override fun dyCouponReverse(): String {
        return DomainManager.getOrderDomain() + "new/client/dy/couponReverse"
    }

    override fun orderNumberList(): String {
        return DomainManager.getOnlineDomain() + "sql/record/order-number-list"
    }

    override fun memberQueryProcessFinished(): String {
        return DomainManager.getOnlineDomain() + "new/member/queryProcessFinished"
    }

    /**
     * scanorder/ paths go to the order domain. The hyphenated scan-order/ paths, scanOrderEdit and
     * pendingOrderScan, go to the open-table domain.
     */
    override fun scanorderClientAllOrders(): String {
        return DomainManager.getOrderDomain() + "scanorder/client-all-orders"
    }

    override fun thirdPlatformFeeInfo(): String {
        return DomainManager.getOrderDomain() + "new/client/shop/thirdPlatformFeeInfo"
    }

    override fun dyCouponVerify(): String {
        return DomainManager.getOrderDomain() + "new/client/dy/couponVerify"
    }

    override fun periodProductSalesReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/period-product-sales"
    }

    override fun memberUpgradeProcess(): String {
        return DomainManager.getOnlineDomain() + "new/member/upgradeProcess"
    }

    /**
     * Same string as finishOrder: both join the open-table domain with order/complete-order.
     */
    override fun completeOrder(): String {
        return DomainManager.getOpenTableDomain() + "order/complete-order"
    }

    override fun vipUpdateLqkConfig(): String {
        return DomainManager.getHotpatchDomain() + "/vip/update-lqk-config"
    }

    override fun dyPrepareCheck(): String {
        return DomainManager.getOrderDomain() + "new/client/dy/prepareCheck"
    }

    override fun periodSalesReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/period-sales"
    }

    /**
     * Order domain. orderAreaDelete, orderAreaEdit and orderAreaList complete the new/order/area/
     * group.
     */
    override fun orderAreaAdd(): String {
        return DomainManager.getOrderDomain() + "new/order/area/add"
    }

    override fun scanOrderEdit(): String {
        return DomainManager.getOpenTableDomain() + "scan-order/edit-order"
    }

    override fun productUpdate(): String {
        return DomainManager.getOrderDomain() + "product/update"
    }

    override fun dySet(): String {
        return DomainManager.getOrderDomain() + "new/client/dy/set"
    }

    /**
     * Not part of ServerEndpoints; reachable only as ServerUrls.rawConsumptionReport().
     */
    fun rawConsumptionReport(): String {
        return DomainManager.getOnlineDomain() + "new/client/report/rawConsumption"
    }

    override fun orderAreaDelete(): String {
        return DomainManager.getOrderDomain() + "new/order/area/del"
    }

    override fun operatePendingOrder(): String {
        return DomainManager.getOrderDomain() + "scanorder/operate-pending-order"
    }

    /**
     * Fixed id 1 with type=system_update. messageDetail1 builds the same id without a type.
     */
    override fun messageDetailSystemUpdate(): String {
        return DomainManager.getHotpatchDomain() + "/message/detail?id=1&type=system_update"
    }

    override fun mailIndex(): String {
        return DomainManager.getHotpatchDomain() + "/mail/index"
    }

    override fun salesRankReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/sales-rank"
    }

    override fun orderAreaEdit(): String {
        return DomainManager.getOrderDomain() + "new/order/area/edit"
    }

    override fun pendingOrderScan(): String {
        return DomainManager.getOpenTableDomain() + "scan-order/pending-order"
    }

    override fun vipAddSendTask(): String {
        return DomainManager.getHotpatchDomain() + "/vip/add-send-task"
    }

    /**
     * Ends in ?code=, so the caller appends the code value. This is the only builder on the
     * meituan domain.
     */
    override fun erpLoginCode(): String {
        return DomainManager.getMeituanDomain() + "/erp/login?code="
    }

    override fun shiftDataReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/shift-data"
    }

    override fun orderAreaList(): String {
        return DomainManager.getOrderDomain() + "new/order/area/list"
    }

    /**
     * Swoole domain, used only here. The path has no leading slash.
     */
    override fun scanOrderStatusNews(): String {
        return DomainManager.getSwooleDomain() + "news/scan-order-status"
    }

    override fun vipFailedList(): String {
        return DomainManager.getHotpatchDomain() + "/vip/failed-list"
    }

    override fun memberDocSummary(): String {
        return DomainManager.getOnlineDomain() + "new/member/docSummary"
    }

    override fun transactionsReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/transactions"
    }

    /**
     * Order domain under new/client/table/, shared with the cancel, confirm, switch,
     * pending-orders, cancelPay and QR code builders.
     */
    override fun tableAutoConfirmUserOrder(): String {
        return DomainManager.getOrderDomain() + "new/client/table/autoConfirmUserOrder"
    }

    /**
     * CDN page under classes/videos/. microShopMarketingPage is another page in that folder.
     */
    override fun videosIndexPage(): String {
        return DomainManager.getCdnDomain() + "classes/videos/index.html"
    }

    override fun vipGetMemberCount(): String {
        return DomainManager.getHotpatchDomain() + "/vip/get-member-count"
    }

    override fun memberDocs(): String {
        return DomainManager.getOnlineDomain() + "new/member/docs"
    }

    override fun transactionsSumReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/transactions-sum"
    }

    override fun tableCancelUserOrder(): String {
        return DomainManager.getOrderDomain() + "new/client/table/cancelUserOrder"
    }

    override fun microShopMarketingPage(): String {
        return DomainManager.getCdnDomain() + "classes/videos/micro_shop_client_marketing.html"
    }

    override fun bpartnerUpdateLevel(): String {
        return DomainManager.getOnlineDomain() + "bpartner/update-level"
    }

    override fun activityList(): String {
        return DomainManager.getOrderBackupDomain() + "new/client/activity/list"
    }

    override fun orderAllIds(): String {
        return DomainManager.getOrderDomain() + "new/client/order/allIds"
    }

    override fun tableConfirmUserOrder(): String {
        return DomainManager.getOrderDomain() + "new/client/table/confirmUserOrder"
    }

    override fun smsRecordPage(): String {
        return DomainManager.getCdnDomain() + "sms-record/index.html"
    }

    override fun vipSendTaskList(): String {
        return DomainManager.getHotpatchDomain() + "/vip/send-task-list"
    }

    /**
     * Order domain under new/client/report/. rawsReport and rawConsumptionReport use the same
     * prefix on the online domain.
     */
    override fun reconciliationReport(): String {
        return DomainManager.getOrderDomain() + "new/client/report/reconciliation"
    }

    /**
     * Order backup domain under push/. setPushDevice is the other push/ path there.
     */
    override fun getDeviceInfo(): String {
        return DomainManager.getOrderBackupDomain() + "push/get-device-info"
    }

    override fun tableSwitchNewScanOrder(): String {
        return DomainManager.getOrderDomain() + "new/client/table/switchNewScanOrder"
    }

    /**
     * The query after # is part of the fragment, which a browser does not send to the server. Only
     * the page's own routing sees type=sms-sign-qrcode.
     */
    override fun walletWebSmsSignPage(): String {
        return DomainManager.getCdnDomain() + "wallet-web/index.html#/pages/index/index?type=sms-sign-qrcode"
    }

    override fun vipUpdateSmsSetting(): String {
        return DomainManager.getHotpatchDomain() + "/vip/update-sms-setting"
    }

    override fun getRelateRecords(): String {
        return DomainManager.getOnlineDomain() + "new/client/transaction/getRelateRecords"
    }

    /**
     * The account URL domain is used only by getQrcodeApi and queryApi, both under api/v1/.
     */
    override fun getQrcodeApi(): String {
        return DomainManager.getAccountUrl() + "api/v1/get-qrcode"
    }

    override fun promotionCreate(): String {
        return DomainManager.getOrderDomain() + "api/promotion/create"
    }

    override fun tableQrcodeUrls(): String {
        return DomainManager.getOrderDomain() + "new/client/table/getTableQrcodeUrls"
    }

    override fun smsTipsPage(): String {
        return DomainManager.getCdnDomain() + "sms-sign/sms-tips.html"
    }

    /**
     * Id 8 and type=CanYin are fixed literals.
     */
    override fun messageDetail8(): String {
        return DomainManager.getHotpatchDomain() + "/message/detail?id=8&type=CanYin"
    }

    override fun getRelateRecordsByIds(): String {
        return DomainManager.getOnlineDomain() + "new/client/transaction/getRelateRecordsByIds"
    }

    override fun queryApi(): String {
        return DomainManager.getAccountUrl() + "api/v1/query"
    }

    /**
     * OAuth-domain paths start with a slash: /bind here, /check and /shop/status elsewhere.
     */
    override fun bindDevice(): String {
        return DomainManager.getOauthDomain() + "/bind"
    }

    override fun userPendingOrders(): String {
        return DomainManager.getOrderDomain() + "new/client/table/userPendingOrders"
    }

    /**
     * Not part of ServerEndpoints; reachable only through ServerUrls itself.
     */
    fun productStockCheck(): String {
        return DomainManager.getOnlineDomain() + "new/product/stockCheck"
    }

    /**
     * Order domain. setweixinIndex is the other setweixin/ path.
     */
    override fun setweixinSettings(): String {
        return DomainManager.getOrderDomain() + "setweixin/settings"
    }

    override fun rawsReport(): String {
        return DomainManager.getOnlineDomain() + "new/client/report/raws"
    }

    /**
     * Ends with a slash so a name can be appended directly. pendingOrdersUrl uses it to form
     * new/client/order/pendingOrders.
     */
    override fun clientOrderPrefix(): String {
        return DomainManager.getOrderDomain() + "new/client/order/"
    }

    /** The shop's takeaway orders by platform and status, {"status", "orders": {platform: {status: [ids]}}}. */
    fun pendingOrdersUrl(): String {
        // Built on clientOrderPrefix rather than on the domain directly, so the two stay in step.
        return clientOrderPrefix() + "pendingOrders"
    }

    override fun checkDevice(): String {
        return DomainManager.getOauthDomain() + "/check"
    }

    override fun sxfAccountStatus(): String {
        return DomainManager.getWalletDomain() + "new/sxf/accountStatus"
    }

    /**
     * Online domain. userShopInfo is the other user/ path.
     */
    override fun changePassword(): String {
        return DomainManager.getOnlineDomain() + "user/change-password"
    }

    override fun getShopInfo(): String {
        return DomainManager.getOrderDomain() + "shop/getshopinfo"
    }

    override fun takeawayUrl(): String {
        return DomainManager.getOrderDomain() + "wechat/get-takeaway-url"
    }

    override fun preAddDeliveryOrder(): String {
        return DomainManager.getOrderDomain() + "new/client/order/pre-add-delivery-order"
    }

    override fun deviceShopStatus(): String {
        return DomainManager.getOauthDomain() + "/shop/status"
    }

    override fun orderAreaTables(): String {
        return DomainManager.getOrderDomain() + "new/order/order/areaTables"
    }

    override fun smsRecordAdd(): String {
        return DomainManager.getHotpatchDomain() + "/sms/record-add"
    }

    override fun wechatQrcode(): String {
        return DomainManager.getOrderDomain() + "wechat/qrcode"
    }

    override fun rawRankReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/raw-rank"
    }

    override fun consumerCodeRedirect(): String {
        // Positional String.format placeholders: %1$s is id, %2$s is table_no and %3$s is
        // is_auto_number. The backslash only stops Kotlin from reading $s as a template, so the
        // string holds %1$s literally. Formatting with "7", "A3" and "1" gives
        // id=7&table_no=A3&is_auto_number=1.
        return DomainManager.getOrderBackupDomain() + "new/consumer/user/codeRedirect?id=%1\$s&table_no=%2\$s&is_auto_number=%3\$s"
    }

    /**
     * Xiao domain with a leading slash. miniProgramUrl returns that same domain without any path.
     */
    override fun sweepCodeSuccess(): String {
        return DomainManager.getXiaoDomain() + "/sweepCodeSuc"
    }

    override fun cancelPay(): String {
        return DomainManager.getOrderDomain() + "new/client/table/cancelPay"
    }

    override fun introductionApply(): String {
        return DomainManager.getWalletDomain() + "introduction/apply"
    }

    override fun setweixinIndex(): String {
        return DomainManager.getOrderDomain() + "setweixin/index"
    }

    override fun rePrintOrderCount(): String {
        return DomainManager.getOnlineDomain() + "new/client/transaction/rePrintOrderCount"
    }

    override fun openTableCodeRedirect(): String {
        // Two placeholders, id then table_no, with type=scanorder fixed between them. A call to
        // format must pass at least two arguments in that order.
        return DomainManager.getOrderBackupDomain() +
                "new/consumer/user/openTableCodeRedirect?id=%1\$s&type=scanorder&table_no=%2\$s"
    }

    override fun alipayApplyResult(): String {
        return DomainManager.getWalletDomain() + "sxf/alipay-apply-result"
    }

    override fun orderTableAdd(): String {
        return DomainManager.getOrderDomain() + "new/order/table/add"
    }

    override fun meituanBatchPullPhoneNumbers(): String {
        return DomainManager.getOrderDomain() + "meituan/batch-pull-phone-numbers"
    }

    override fun updateShopInfo(): String {
        return DomainManager.getOrderDomain() + "shop/updateshopinfo"
    }

    override fun rePrintOrders(): String {
        return DomainManager.getOnlineDomain() + "new/client/transaction/rePrintOrders"
    }

    /**
     * Same as openTableCodeRedirect, plus a third placeholder %3$s for ui_style, so callers must
     * pass three arguments.
     */
    override fun openTableCodeRedirectUiStyle(): String {
        return DomainManager.getOrderBackupDomain() +
                "new/consumer/user/openTableCodeRedirect?id=%1\$s&type=scanorder&table_no=%2\$s&ui_style=%3\$s"
    }

    override fun interfaceMessage(): String {
        return DomainManager.getChannelDomain() + "/interface/message"
    }

    override fun orderTableDelete(): String {
        return DomainManager.getOrderDomain() + "new/order/table/del"
    }

    override fun introductionBinding(): String {
        // Ends with shopid=, leaving the shop id for the caller to append.
        return DomainManager.getWalletDomain() + "introduction/binding?shopid="
    }

    override fun smsVerifyDiscount(): String {
        return DomainManager.getHotpatchDomain() + "/sms/verify-discount"
    }

    override fun employeeDelete(): String {
        return DomainManager.getOnlineDomain() + "new/employee/delete"
    }

    override fun setPushDevice(): String {
        return DomainManager.getOrderBackupDomain() + "push/set-push-device"
    }

    override fun interfaceMessageRate(): String {
        return DomainManager.getChannelDomain() + "/interface/message-rate"
    }

    override fun orderTableEdit(): String {
        return DomainManager.getOrderDomain() + "new/order/table/edit"
    }

    override fun checkSystemPack(): String {
        return DomainManager.getChannelDomain() + "/interface/check-systempack"
    }

    override fun accountChargeCheck(): String {
        return DomainManager.getChannelDomain() + "/account-charge/check"
    }

    override fun bpartnerMemberInfo(): String {
        return DomainManager.getOnlineDomain() + "bpartner/memberinfo"
    }

    /**
     * Hotpatch domain. versionReply, versionReplyMore, versionInfo, versionInfoMore and
     * versionCommentInfo share /version/.
     */
    override fun versionComment(): String {
        return DomainManager.getHotpatchDomain() + "/version/comment"
    }

    override fun checkAccountInfo(): String {
        return DomainManager.getWalletDomain() + "sxf/check-account-info"
    }

    override fun orderTableList(): String {
        return DomainManager.getOrderDomain() + "new/order/table/list"
    }

    override fun checkPatch(): String {
        return DomainManager.getChannelDomain() + "/interface/check-patch"
    }

    override fun wechatApplyResult(): String {
        return DomainManager.getWalletDomain() + "sxf/wechat-apply-result"
    }

    // Hotpatch domain with its http:// or https:// scheme removed.
    override fun hostWithoutScheme(): String {
        val s = DomainManager.getHotpatchDomain()
        return if (s.startsWith("http://")) s.replace("http://", "") else s.replace("https://", "")
    }

    override fun versionReplyMore(): String {
        return DomainManager.getHotpatchDomain() + "/version/reply-more"
    }

    override fun infoPreCheck(): String {
        return DomainManager.getHotpatchDomain() + "/info/pre-check"
    }

    override fun mergeTable(): String {
        return DomainManager.getOrderDomain() + "new/order/order/mergeTable"
    }

    override fun datacheckFile(): String {
        return DomainManager.getOnlineDomain() + "datacheck/file"
    }

    /**
     * Wallet domain. msBankWalletToken and msBankWalletWithdraw are the other api/ms-bank-wallet/
     * paths.
     */
    override fun msBankWalletBalance(): String {
        return DomainManager.getWalletDomain() + "api/ms-bank-wallet/balance"
    }

    override fun vipChargeSettings(): String {
        return DomainManager.getOrderDomain() + "new/client/activity/vipChargeSettings"
    }

    override fun versionInfoMore(): String {
        return DomainManager.getHotpatchDomain() + "/version/info-more"
    }

    /**
     * Online domain. hyAccountReport is the other new/hyAccount/ path.
     */
    override fun hyAccountLoginByToken(): String {
        return DomainManager.getOnlineDomain() + "new/hyAccount/loginByToken"
    }

    override fun moveTable(): String {
        return DomainManager.getOrderDomain() + "new/order/order/moveTable"
    }

    override fun elemeShopsUpdate(): String {
        return DomainManager.getOrderDomain() + "push/update-eleme-shops"
    }

    override fun msBankWalletToken(): String {
        return DomainManager.getWalletDomain() + "api/ms-bank-wallet/token"
    }

    /**
     * Order domain. platformFeeList is the matching list path under new/client/platformFee/.
     */
    override fun platformFeeCreate(): String {
        return DomainManager.getOrderDomain() + "new/client/platformFee/create"
    }

    override fun versionCommentInfo(): String {
        return DomainManager.getHotpatchDomain() + "/version/comment-info"
    }

    override fun cloudServiceCheck(): String {
        return DomainManager.getOnlineDomain() + "new/cloudService/check"
    }

    override fun openOrder(): String {
        return DomainManager.getOrderDomain() + "new/order/order/open"
    }

    /**
     * Order backup domain with the bare path wechat and no trailing slash.
     */
    override fun wechat(): String {
        return DomainManager.getOrderBackupDomain() + "wechat"
    }

    override fun msBankWalletWithdraw(): String {
        return DomainManager.getWalletDomain() + "api/ms-bank-wallet/withdraw"
    }

    override fun platformFeeList(): String {
        return DomainManager.getOrderDomain() + "new/client/platformFee/list"
    }

    override fun versionReply(): String {
        return DomainManager.getHotpatchDomain() + "/version/reply"
    }

    override fun cloudServiceFee(): String {
        return DomainManager.getOnlineDomain() + "new/cloudService/fee"
    }

    override fun updateOrder(): String {
        return DomainManager.getOrderDomain() + "new/order/order/updateOrder"
    }

    override fun memberSummary(): String {
        return DomainManager.getOnlineDomain() + "new/member/summary"
    }

    /**
     * CDN page under wxwm/.
     */
    override fun wxwmAdvancePage(): String {
        return DomainManager.getCdnDomain() + "wxwm/wxwmadvance.html"
    }

    override fun hyAccountReport(): String {
        return DomainManager.getOnlineDomain() + "new/hyAccount/report"
    }

    override fun versionInfo(): String {
        return DomainManager.getHotpatchDomain() + "/version/info"
    }

    override fun cloudServiceQrcode(): String {
        return DomainManager.getOnlineDomain() + "new/cloudService/qrcode"
    }

    override fun orderSettingDetail(): String {
        return DomainManager.getOrderDomain() + "new/order/setting/detail"
    }

    override fun officialAccount(): String {
        return DomainManager.getOrderDomain() + "wechat/official-account"
    }

    /**
     * Returns the wmb domain unchanged.
     */
    override fun wmbDomain(): String {
        return DomainManager.getWmbDomain()
    }

    /**
     * Online domain. hyCouponVerify is the matching verify path.
     */
    override fun hyCouponQuery(): String {
        return DomainManager.getOnlineDomain() + "new/hyCoupon/query"
    }

    override fun deliverySetting(): String {
        return DomainManager.getOrderDomain() + "new/client/shop/deliverySetting"
    }

    override fun cloudServiceQuery(): String {
        return DomainManager.getOnlineDomain() + "new/cloudService/query"
    }

    override fun orderSettingUpdate(): String {
        return DomainManager.getOrderDomain() + "new/order/setting/update"
    }

    override fun bpartnerChargeDocList(): String {
        return DomainManager.getOnlineDomain() + "bpartner/chargedoclist"
    }

    /**
     * As with walletWebSmsSignPage, the route after # lives in the fragment and is handled by the
     * page, not the server.
     */
    override fun activityApplyPage(): String {
        return DomainManager.getCdnDomain() + "report-web/index.html#/pages/activity/apply"
    }

    override fun hyCouponVerify(): String {
        return DomainManager.getOnlineDomain() + "new/hyCoupon/verify"
    }

    override fun salesRankAllReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/sales-rank-all"
    }

    override fun cloudServiceSendCode(): String {
        return DomainManager.getOnlineDomain() + "new/cloudService/sendCode"
    }

    override fun tableOrderInfo(): String {
        return DomainManager.getOrderDomain() + "new/order/order/tableOrderInfo"
    }

    override fun bpartnerAllMember(): String {
        return DomainManager.getOnlineDomain() + "bpartner/all-member"
    }

    /**
     * Wallet domain. activityList uses the order backup domain instead.
     */
    override fun activityShowEntry(): String {
        return DomainManager.getWalletDomain() + "activity/show-entry"
    }

    override fun messageDetail1(): String {
        return DomainManager.getHotpatchDomain() + "/message/detail?id=1"
    }

    /**
     * Ends with id= for the caller to append. messageIntroduction2, messageIntroductionOrder19 and
     * messageIntroductionByEdition build fixed ids instead.
     */
    override fun messageIntroduction(): String {
        return DomainManager.getHotpatchDomain() + "/message/introduction?id="
    }

    override fun cloudServiceVerifyPhone(): String {
        return DomainManager.getOnlineDomain() + "new/cloudService/verifyPhone"
    }

    override fun updateTableOrder(): String {
        return DomainManager.getOrderDomain() + "new/order/order/updateTableOrder"
    }

    override fun vipGetUpgrade(): String {
        return DomainManager.getHotpatchDomain() + "/vip/get-upgrade"
    }

    override fun messageIntroductionOrder19(): String {
        return DomainManager.getHotpatchDomain() + "/message/introduction?type=order_introduction&id=19"
    }

    override fun messageDetail4(): String {
        return DomainManager.getHotpatchDomain() + "/message/detail?id=4"
    }

    /**
     * The query key is ID in capitals, unlike the lowercase id used by the message paths.
     */
    override fun mallDetail8(): String {
        return DomainManager.getHotpatchDomain() + "/mall/detail?ID=8"
    }

    override fun confirmOrder(): String {
        return DomainManager.getOpenTableDomain() + "order/confirm"
    }

    override fun nonReachQuery(): String {
        return DomainManager.getOrderDomain() + "new/client/order/nonReachQuery"
    }

    override fun bpartnerGetLevel(): String {
        return DomainManager.getOnlineDomain() + "bpartner/get-level"
    }

    override fun messageIntroductionByEdition(): String {
        // The edition is read on each call, so the id tracks whatever LQKVersion reports at that
        // moment.
        val edition = LQKVersion.getEdition()
        // Maps the edition to an introduction id: jindou to 5, lightsblue to 6, linnuo to 7,
        // zhenzhu to 8, and any other value to 4.
        val id = when (edition) {
            "jindou" -> 5
            "linnuo" -> 7
            "zhenzhu" -> 8
            "lightsblue" -> 6
            else -> 4
        }
        // The Int id goes in through the string template. For edition zhenzhu the result is the
        // hotpatch domain followed by /message/introduction?id=8.
        return DomainManager.getHotpatchDomain() + "/message/introduction?id=$id"
    }

    override fun infoIndex(): String {
        return DomainManager.getHotpatchDomain() + "/info/index"
    }

    override fun searchOneProductInfo(): String {
        return DomainManager.getOnlineDomain() + "sql/record/search-one-product-info"
    }

    override fun deleteOrder(): String {
        return DomainManager.getOpenTableDomain() + "order/delete-order"
    }

    /**
     * News-system domain, also used by deleteNews and getNewsData. It is separate from
     * newsSystemNginxDomain used by getMessageApiUrl.
     */
    override fun newsStatus(): String {
        return DomainManager.getNewsSystemDomain() + "/news/get-news-status"
    }

    override fun vipGetSmsQuantityLeft(): String {
        return DomainManager.getHotpatchDomain() + "/vip/get-sms-quantity-left"
    }

    override fun messageIntroduction2(): String {
        return DomainManager.getHotpatchDomain() + "/message/introduction?id=2"
    }

    override fun mallIndex(): String {
        return DomainManager.getHotpatchDomain() + "/mall/index"
    }

    override fun shiftDataAllReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/shift-data-all"
    }

    override fun deleteNews(): String {
        return DomainManager.getNewsSystemDomain() + "/news/delete-news"
    }

    override fun getNewsData(): String {
        return DomainManager.getNewsSystemDomain() + "/news/get-news-data"
    }

    override fun vipGetSmsSetting(): String {
        return DomainManager.getHotpatchDomain() + "/vip/get-sms-setting"
    }

    override fun messageDetail2(): String {
        return DomainManager.getHotpatchDomain() + "/message/detail?id=2"
    }

    override fun messageDetail5(): String {
        return DomainManager.getHotpatchDomain() + "/message/detail?id=5"
    }

    override fun userShopInfo(): String {
        return DomainManager.getOnlineDomain() + "user/shop-info"
    }

    override fun orderTables(): String {
        return DomainManager.getOpenTableDomain() + "order/tables"
    }

    /**
     * Wallet domain under onlinepaybind/, next to staticBarcode and onlinePayQrcode.
     */
    override fun qrcodeUrl(): String {
        return DomainManager.getWalletDomain() + "onlinepaybind/get-qrcode-url"
    }

    override fun wxacodeUrl(): String {
        return DomainManager.getOrderDomain() + "wechat/wxacode"
    }

    override fun authUrl(): String {
        return DomainManager.getWalletDomain() + "auth/auth-url"
    }

    override fun migrateTopUpProducts(): String {
        return DomainManager.getOrderBackupDomain() + "new/client/shop/migrateTopUpProducts"
    }

    /**
     * Online domain under new/shop/, which is distinct from the channel /shop/ paths.
     */
    override fun shopSetting(): String {
        return DomainManager.getOnlineDomain() + "new/shop/setting"
    }

    /**
     * Channel domain under /interface/, with channelInfo, checkBpartner, interfaceMessage,
     * checkSystemPack and checkPatch.
     */
    override fun interfaceGetLog(): String {
        return DomainManager.getChannelDomain() + "/interface/getlog"
    }

    override fun onlinePayQrcode(): String {
        return DomainManager.getWalletDomain() + "onlinepaybind/qrcode"
    }

    override fun introductionIntroduction(): String {
        return DomainManager.getWalletDomain() + "introduction/introduction"
    }

    /**
     * Bare auth path on the wallet domain. authUrl builds auth/auth-url on the same domain.
     */
    override fun auth(): String {
        return DomainManager.getWalletDomain() + "auth"
    }

    override fun messageDetail18(): String {
        return DomainManager.getHotpatchDomain() + "/message/detail?id=18&type=order_introduction"
    }

    /**
     * Channel /sms with no trailing slash. smsGetPackages builds /sms/get-packages on its own
     * rather than from this value.
     */
    override fun smsBase(): String {
        return DomainManager.getChannelDomain() + "/sms"
    }

    /**
     * memberDelete, memberUpdate, memberList, memberAdd and memberCheck carry the ?id= suffix. The
     * other new/member/ builders do not.
     */
    override fun memberDelete(): String {
        return DomainManager.getOnlineDomain() + "new/member/delete" + idQuerySuffix()
    }

    /**
     * Returns the same string as completeOrder.
     */
    override fun finishOrder(): String {
        return DomainManager.getOpenTableDomain() + "order/complete-order"
    }

    override fun meituanAuth(): String {
        return DomainManager.getOrderDomain() + "meituan/auth"
    }

    /**
     * Wallet domain. serviceTestPay and serviceTestPrecreate are the other servicetest/ paths.
     */
    override fun serviceTestCancel(): String {
        return DomainManager.getWalletDomain() + "servicetest/cancel"
    }

    /**
     * Order domain under new/client/mt/. mtUnbind, though also prefixed mt, is on the order backup
     * domain.
     */
    override fun mtCouponConsume(): String {
        return DomainManager.getOrderDomain() + "new/client/mt/couponConsume"
    }

    override fun smsGetPackages(): String {
        return DomainManager.getChannelDomain() + "/sms/get-packages"
    }

    override fun memberUpdate(): String {
        return DomainManager.getOnlineDomain() + "new/member/update" + idQuerySuffix()
    }

    override fun deleteAllOrders(): String {
        return DomainManager.getOpenTableDomain() + "order/delete-all-order"
    }

    override fun meituanChangeShopState(): String {
        return DomainManager.getOrderDomain() + "meituan/change-shop-state"
    }

    override fun serviceTestPay(): String {
        return DomainManager.getWalletDomain() + "servicetest/pay"
    }

    override fun mtCouponPrepare(): String {
        return DomainManager.getOrderDomain() + "new/client/mt/couponPrepare"
    }

    /**
     * Ends in sessionKey=, so the caller appends the session key.
     */
    override fun tddShops(): String {
        return DomainManager.getOrderDomain() + "tdd/shops?sessionKey="
    }

    override fun memberList(): String {
        return DomainManager.getOnlineDomain() + "new/member/list" + idQuerySuffix()
    }

    /**
     * device/register on the open-table domain, while deviceAdd builds device/add on the online
     * domain.
     */
    override fun deviceRegister(): String {
        return DomainManager.getOpenTableDomain() + "device/register"
    }

    override fun meituanShopList(): String {
        return DomainManager.getOrderDomain() + "meituan/get-shop-list"
    }

    override fun serviceTestPrecreate(): String {
        return DomainManager.getWalletDomain() + "servicetest/precreate"
    }

    override fun mtCouponReverse(): String {
        return DomainManager.getOrderDomain() + "new/client/mt/couponReverse"
    }

    /**
     * Online domain under sql/report/, beside periodSalesSumReport and transactionsSumReport.
     */
    override fun timeSalesSumReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/time-sales-sum"
    }

    override fun memberAdd(): String {
        return DomainManager.getOnlineDomain() + "new/member/add" + idQuerySuffix()
    }

    override fun unfinishedOrder(): String {
        return DomainManager.getOpenTableDomain() + "order/unfinished-order"
    }

    override fun meituanPhoneNumberDoc(): String {
        return DomainManager.getOrderDomain() + "meituan/phone-number-doc"
    }

    override fun applicationOrderConfirm(): String {
        return DomainManager.getOnlineDomain() + "new/application-order/confirm"
    }

    override fun oneDaySummaryReport(): String {
        return DomainManager.getOnlineDomain() + "sql/report/one-day-summary"
    }

    /**
     * Login domain, used only here. The path begins with /api/v1/.
     */
    override fun loginApi(): String {
        return DomainManager.getLoginDomain() + "/api/v1/login"
    }
}
