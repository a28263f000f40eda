package app.jaldevia

import android.content.Context
import app.theme.ThemeHelper
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.paymentlog.OrderLogWriter
import com.ixsalia.infrastructure.R
import com.ixsalia.network.diagnose.DiagnoseResult
import com.ixsalia.network.diagnose.NetworkDiagnoser
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps an in-memory, timestamped log of one payment attempt and can save it as an order log.
 * startLog begins a session and clears earlier lines; setRequestNo and appendLog add lines only
 * while a session is active; reset ends it. Each change updates state under the lock and then,
 * outside the lock, sends the order number and full text to a weakly held listener. uploadLog
 * takes a snapshot under the lock and passes it to OrderLogWriter, with a callback that can add
 * network diagnose lines.
 */
object PaymentProcessLog {

    /**
     * Guards logLines, started, orderNo, requestNo and startTime; listener is not covered by it.
     */
    private val lock = Any()
    private val logLines = mutableListOf<String>()
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private val timeFormat = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat =
            SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
    }
    private var started = false
    private var orderNo: String? = null
    private var requestNo: String? = null
    /**
     * Held weakly so the log does not keep the listener alive; once it is collected, notifications
     * stop.
     */
    private var listener: WeakReference<LogListener>? = null
    private var startTime: Long = 0

    interface LogListener {
        fun onLogChanged(orderNo: String?, logText: String)
    }

    fun startLog(orderNo: String?, stage: String) {
        synchronized(lock) {
            logLines.clear()
            started = true
            startTime = System.currentTimeMillis()
            this.orderNo = orderNo
            requestNo = null
            // Lines take the form "[HH:mm:ss.SSS] tag：message", for example "[12:03:45.120]
            // start-tag：stage".
            logLines.add(formatLine(PaymentProcessLogText.getMessageText(R.string.pay_log_internal_tag_start), stage))
            if (!orderNo.isNullOrBlank()) {
                logLines.add(formatLine(PaymentProcessLogText.getMessageText(R.string.pay_log_internal_tag_order_no), orderNo))
            }
        }
        // Notification happens after the lock is released; notifyListener takes the lock again
        // through getOrderNo and getLogText, and the callback runs without holding it.
        notifyListener()
    }

    fun setRequestNo(requestNo: String?) {
        synchronized(lock) {
            if (!started) return
            // Setting the same value again adds no line and sends no notification; a null or blank
            // value is stored but adds no line.
            if (this.requestNo == requestNo) return
            this.requestNo = requestNo
            if (!requestNo.isNullOrBlank()) {
                logLines.add(formatLine(PaymentProcessLogText.getMessageText(R.string.pay_log_internal_tag_request_no), requestNo))
            }
        }
        notifyListener()
    }

    fun appendLog(tag: String, message: String?) {
        synchronized(lock) {
            if (!started) return
            // A null message is logged as empty text.
            logLines.add(formatLine(tag, message ?: ""))
        }
        notifyListener()
    }

    fun getLogText(): String = synchronized(lock) { logLines.joinToString("\n") }

    fun getOrderNo(): String? = synchronized(lock) { orderNo }

    fun getRequestNo(): String? = synchronized(lock) { requestNo }

    fun setListener(listener: LogListener?) {
        this.listener = if (listener == null) null else WeakReference(listener)
        notifyListener()
    }

    fun uploadLog(success: Boolean, terminalModel: String?, appendTimeoutDiagnose: Boolean) {
        val posDbHelper = RootApplication.getPreferenceManager()
        // Nothing is written when tracking is off, no session is active, the order number is blank
        // or the text is blank.
        if (!posDbHelper.isTrackingEnabled) return
        val oNo: String?
        val logText: String
        val rn: String?
        val start: Long
        synchronized(lock) {
            if (!started) return
            oNo = orderNo
            rn = requestNo
            logText = logLines.joinToString("\n")
            // startLog always sets startTime above zero, so the current time is used only if it is
            // still 0.
            start = startTime.takeIf { it > 0 } ?: System.currentTimeMillis()
        }
        if (oNo.isNullOrBlank() || logText.isBlank()) {
            return
        }
        OrderLogWriter.writeLog(
            oNo,
            rn,
            if (success) 1 else 2,
            terminalModel,
            logText,
            start,
        ) { baseLogText -> buildNetworkDiagnose(baseLogText, appendTimeoutDiagnose) }
    }

    fun reset() {
        synchronized(lock) {
            started = false
            logLines.clear()
            orderNo = null
            requestNo = null
            startTime = 0
        }
        notifyListener()
    }

    /**
     * Returns the text unchanged unless diagnosis is requested. Otherwise it adds a start line,
     * then one line per diagnose item in getDiagnoseItems order, run synchronously on the calling
     * thread. If an item throws, the remaining items are skipped and one exception line is added
     * with the message, or "unknown" when the message is blank.
     */
    private fun buildNetworkDiagnose(baseLogText: String, appendTimeoutDiagnose: Boolean): String {
        if (!appendTimeoutDiagnose) return baseLogText
        val context = RootApplication.getApplication()
        val builder = StringBuilder(baseLogText)
        val diagnoseTag = context.getString(
            com.ixsalia.db.R.string.db_payment_order_log_timeout_network_diagnose_tag,
        )
        appendLine(
            builder,
            diagnoseTag,
            context.getString(com.ixsalia.db.R.string.db_payment_order_log_timeout_network_diagnose_start),
        )
        try {
            val diagnoser = NetworkDiagnoser(context) { color -> ThemeHelper.getThemedColor(context, color) }
            NetworkDiagnoser.getDiagnoseItems().forEach { item ->
                val result = diagnoser.diagnose(item)
                appendLine(builder, diagnoseTag, formatDiagnoseItem(context, item, result))
            }
        } catch (e: Exception) {
            appendLine(
                builder,
                diagnoseTag,
                context.getString(
                    com.ixsalia.db.R.string.db_payment_order_log_timeout_network_diagnose_exception,
                    e.errorMessage(),
                ),
            )
        }
        return builder.toString()
    }

    private fun formatDiagnoseItem(
        context: Context,
        item: com.ixsalia.network.diagnose.DiagnoseItem,
        result: DiagnoseResult,
    ): String {
        val title = context.getString(item.titleResId)
        val state = result.state.label(context)
        val detail = result.detail.extractDetailText(context)
        // With title "DNS" and state "OK", a blank detail gives "DNS：OK" and a detail of "8ms"
        // gives "DNS：OK，8ms", using full-width punctuation.
        return if (detail.isBlank()) {
            "$title：$state"
        } else {
            "$title：$state，$detail"
        }
    }

    /**
     * A leading detail label is removed so the label does not appear twice; null becomes "".
     */
    private fun CharSequence?.extractDetailText(context: Context): String {
        if (this == null) return ""
        val raw = toString().trim()
        val detailLabel = context.getString(com.ixsalia.util.R.string.network_diagnose_detail_label)
        return when {
            raw.startsWith(detailLabel) -> raw.substring(detailLabel.length).trim()
            else -> raw
        }
    }

    private fun appendLine(builder: StringBuilder, tag: String, message: String) {
        // A newline is added only between lines, so the first line has no leading newline.
        if (builder.isNotEmpty()) {
            builder.append('\n')
        }
        builder.append(formatLine(tag, message))
    }

    private fun Throwable?.errorMessage(): String =
        this?.message?.takeIf { it.isNotBlank() } ?: "unknown"

    private fun formatLine(tag: String, message: String): String {
        val time = timeFormat.get()?.format(Date())
        return "[$time] $tag：$message"
    }

    private fun notifyListener() {
        // The callback runs on whichever thread changed the log.
        listener?.get()?.onLogChanged(getOrderNo(), getLogText())
    }
}
