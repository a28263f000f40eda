/*
 * Reads a JSON print message, takes its "type" field (0 when the field is absent) and sends the
 * body to one of six handlers: generic receipt content, new order, edited order, dish reprint,
 * settlement, or mobile table receipt. Most handlers first turn the JSON into pending order
 * details with PendingOrderConverter. The reprint, mobile receipt and generic receipt paths build
 * PrintJob lists, attach a status listener to each job, and hand them to PrinterManager.
 * Settlement instead checks that at least one printer is configured and then starts a PrintTask.
 * The failure listeners post toasts to the main thread when a job reports status 5.
 */
package com.ixsalia.print.orderprint

import com.ixsalia.basic.RootApplication
import com.ixsalia.main.PosActivitySettementEntity
import com.ixsalia.main.PrintTask
import com.ixsalia.mobileopentable.print.TableOrderPrinter
import com.ixsalia.newopentable.order.PendingOrderConverter
import com.ixsalia.opentable.OrderPrint
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.pos.model.TableModel
import com.ixsalia.print.PrintContentParser
import com.ixsalia.print.PrintCore
import com.ixsalia.print.PrintDestination
import com.ixsalia.print.PrinterUsageConfig
import com.ixsalia.print.failed.PrintEventDispatcher
import com.ixsalia.print.model.PrintContent
import com.ixsalia.print.model.PrintJob
import com.ixsalia.print.model.PrinterConfig
import com.ixsalia.print.model.PrinterManager
import com.ixsalia.print.setting.PrinterSettings
import com.ixsalia.print.util.PrintContentProvider
import com.ixsalia.print.util.ThreadUtil
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.ToastUtils
import com.ixsalia.vip.R
import g.d.a.g_2
import app.jaldevia.b
import org.json.JSONObject

object OrderPrinter {

    /**
     * Always passes false and 2 as the fixed trailing arguments to OrderPrint.
     */
    private fun printNewOrder(bodyJSON: JSONObject) {
        val pendingOrderInfo = PendingOrderConverter.parsePendingOrder(bodyJSON)
        OrderPrint.createOrderToPrint(RootApplication.getInstance(), pendingOrderInfo, false, 2)
    }

    /**
     * Uses only the first entry of modifyEntries, so an empty list throws
     * IndexOutOfBoundsException, which nothing here catches and which propagates out of print.
     */
    private fun printEditedOrder(bodyJSON: JSONObject) {
        val pendingOrderInfo = PendingOrderConverter.parsePendingOrder(bodyJSON)
        OrderPrint.editOrderToPrint(
            RootApplication.getInstance(),
            pendingOrderInfo,
            pendingOrderInfo.modifyEntries[0],
            false,
            false,
            2
        )
    }

    /**
     * 补打
     *
     * @param bodyJSON
     */
    private fun printDishReprint(bodyJSON: JSONObject) {
        //将json转换成订单信息
        val pendingOrderInfo = PendingOrderConverter.parsePendingOrder(bodyJSON)
        // Each reprint job gets the shared PrintFailedCallback, so a finished job with status 5
        // posts a toast.
        val printJobs = PrintCore.instance.buildReprintJobs(pendingOrderInfo, "dish_reprint")
        for (printJob in printJobs) {
            printJob.setStatusListener(PrintFailedCallback)
        }
        PrinterManager.print(printJobs)
    }

    /**
     * 移动端开台打印结算单
     *
     * @param bodyJSON
     */
    private fun printMobileReceipt(bodyJSON: JSONObject) {
        //将json转换成订单信息
        val pendingOrderInfo = PendingOrderConverter.parsePendingOrder(bodyJSON)
        //是否为预打单
        val isPrePrint = bodyJSON.getBoolean("isPrePrint")
        // The JSON parsing and the isPrePrint read happen above the try, so a missing key throws
        // out of print, while errors raised while building or submitting jobs are only printed.
        val receiptPrintManager = TableOrderPrinter.getInstance(RootApplication.getInstance())
        try {
            // buildPrintJobs asks ReceiptContentProvider for contents per printer; each resulting
            // job gets the shared PrintJobFailedCallback.
            val printJobs = receiptPrintManager.buildPrintJobs(ReceiptContentProvider(isPrePrint, receiptPrintManager, pendingOrderInfo))
            for (printJob in printJobs) {
                printJob.setStatusListener(PrintJobFailedCallback)
            }
            PrinterManager.print(printJobs)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun printSettlement(bodyJSON: JSONObject) {
        val jsonHelper = g_2()
        jsonHelper.d()
        //获取实例
        val settlementEntity = jsonHelper.a().a(
            bodyJSON.getString(
                "settlementEntity"
            ), PosActivitySettementEntity::class.java
        )
        // getBoolean throws JSONException when "isPrePrint" is missing or not a boolean.
        val isPrePrint = bodyJSON.getBoolean("isPrePrint")
        val printer = PrinterSettings.getInstance(RootApplication.getInstance())

        //打印机数量为0
        if (printer.printers.size == 0) {
            b.a.a("settlementPrint", "打印结算单失败，请检查打印设备是否正常！")
            return
        }
        val printTask: PrintTask
        // The pending order is reloaded from the table model only when some product came from a
        // pending order and tableNumbers is set; the ?: "" fallback is reached only for the type
        // check, since the condition has already tested for null.
        if (hasPendingOrderProduct(settlementEntity) && settlementEntity.tableNumbers != null) {
            val tableModel = TableModel(RootApplication.getInstance())
            val pendingOrderInfo = tableModel.loadPendingOrder(settlementEntity.tableNumbers ?: "")
            // The table model is closed right after loading, before the task uses the loaded
            // order.
            tableModel.close()
            printTask = PrintTask(RootApplication.getInstance(), settlementEntity, pendingOrderInfo, true)
        } else {
            printTask = PrintTask(RootApplication.getInstance(), settlementEntity, true)
        }
        printTask.setPrePrint(isPrePrint)
        printTask.start()
        // The success message is reported as soon as start returns.
        b.a.a("settlementPrint", "打印结算单成功")
    }

    /**
     * Example: {"type":3} goes to printDishReprint, a body without "type" goes to printReceipt,
     * and a type outside 0..5 matches no branch and prints nothing; malformed text makes the
     * JSONObject constructor throw.
     */
    fun print(strMsg: String) {
        val bodyJSON = JSONObject(strMsg)
        when (getPrintType(bodyJSON)) {
            0 -> printReceipt(bodyJSON)
            1 -> printNewOrder(bodyJSON)
            2 -> printEditedOrder(bodyJSON)
            3 -> printDishReprint(bodyJSON)
            4 -> printSettlement(bodyJSON)
            5 -> printMobileReceipt(bodyJSON)
        }
    }

    /**
     * 解析打印请求，为每个打印任务设置状态回调后提交打印。
     */
    fun printReceipt(bodyJSON: JSONObject) {
        // 解析 JSON 得到打印请求（内容、用途、类型）
        try {
            val request = PrintContentParser.parseRequest(bodyJSON)
            val dispatcher = PrintEventDispatcher.getInstance()
            val manager = PrinterManager
            val core = PrintCore.instance
            // request!! throws when the parser returns null, and the catch below absorbs it; each
            // job gets its own callback that holds that job and is submitted on its own.
            core.createJobs(request!!.contents, request.usage, arrayOf(request.printType)).forEach {
                it.setStatusListener(ReceiptPrintCallback(dispatcher, it))
                manager.print(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun hasPendingOrderProduct(settlementEntity: PosActivitySettementEntity): Boolean {
        for (productEntity in settlementEntity.productList) {
            if (productEntity.isFromPendingOrder) return true
        }
        return false
    }

    /**
     * A "type" value that is present but not numeric makes getInt throw JSONException.
     */
    fun getPrintType(bodyJSON: JSONObject): Int {
        return if (bodyJSON.has("type"))
            bodyJSON.getInt("type")
        else 0
    }

    /**
     * PrintJob 状态回调：状态为 5 时提示打印失败，并通知 [PrintEventDispatcher]。
     */
    private class ReceiptPrintCallback(
        private val dispatcher: PrintEventDispatcher,
        private val printJob: PrintJob,
    ) : PrintJob.StatusListener {

        /**
         * The stored printJob is dispatched on every status change, not only on status 5, and the
         * job parameter is ignored.
         */
        override fun onStatusChanged(job: PrintJob?, status: Int) {
            if (status == 5) {
                ThreadUtil.runOnMainThread(ReceiptPrintFailedToast)
            }
            dispatcher.dispatch(printJob)
        }
    }

    /**
     * 打印失败提示
     */
    private object ReceiptPrintFailedToast : Runnable {
        override fun run() {
            CommonUtil.showToast(R.string.printer_notify_receipt_print_failed)
        }
    }

    private object PrintJobFailedCallback : PrintJob.StatusListener {
        /**
         * Reads the job's own isFinished and status rather than the status argument, so the toast
         * appears only once the job is finished.
         */
        override fun onStatusChanged(printJob: PrintJob, status: Int) {
            // 任务结束且状态为 5 时提示打印失败
            if (printJob.isFinished && printJob.status == 5) {
                ThreadUtil.runOnMainThread(PrintJobFailedToast)
            }
        }
    }

    private object PrintJobFailedToast : Runnable {
        override fun run() {
            ToastUtils.instance.showResource(R.string.printer_notify_print_failed)
        }
    }

    private object PrintFailedCallback : PrintJob.StatusListener {
        override fun onStatusChanged(job: PrintJob, status: Int) {
            // 任务结束且状态为 5 时提示打印失败
            if (job.isFinished && job.status == 5) {
                ThreadUtil.runOnMainThread(PrintFailedToast)
            }
        }
    }

    private object PrintFailedToast : Runnable {
        override fun run() {
            ToastUtils.instance.showResource(R.string.printer_notify_print_failed)
        }
    }

    /**
     * Called per printer during buildPrintJobs; with a usage config, the copy count comes from the
     * RECEIPT destination under type "pre" for pre-print or "settle_receipt" otherwise, and
     * without one, a single buildReceipt result is used.
     */
    class ReceiptContentProvider(
        private val isPrePrint: Boolean,
        private val receiptPrintManager: TableOrderPrinter,
        private val pendingOrderInfo: PendingFullOrderDetail
    ) : PrintContentProvider {
        override fun buildContents(printer: PrinterConfig, usage: PrinterUsageConfig?): ArrayList<PrintContent> {
            return if (usage != null) {
                receiptPrintManager.buildReceiptWithCopies(
                    pendingOrderInfo,
                    isPrePrint,
                    usage.getUsageSelection(PrintDestination.RECEIPT)
                        .getTypeSelection(if (isPrePrint) "pre" else "settle_receipt")
                        .copies
                )
            } else {
                receiptPrintManager.buildReceipt(pendingOrderInfo, isPrePrint)
            }
        }
    }

}
