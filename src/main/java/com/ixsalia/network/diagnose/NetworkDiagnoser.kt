/*
 * Runs a series of network health checks on an Android device and turns each outcome into a pass
 * or fail result with styled detail and solution text. A caller picks a check through
 * runDiagnosis, or through diagnose when it is not in a coroutine, and each check gathers facts
 * from different sources. These sources are the Wi-Fi and connectivity system services, Java
 * network interfaces, and shell commands such as ping, ip route, route and netcfg, whose text
 * output is parsed with regular expressions. Failed shell commands yield empty text, so each
 * parser falls through to its next fallback or to a failed result instead of throwing. All display
 * text is built by buildLabeledText, which colors a label and, for errors, the value through the
 * injected color provider.
 */
package com.ixsalia.network.diagnose

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.ixsalia.util.R
import com.ixsalia.util.network.dns.HostPreResolver
import com.traceroute.android.library.TraceRoute
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.regex.Pattern

/**
 * Holds a Context for system services and string resources, and a function that turns a color
 * resource id into a color int for text spans.
 */
class NetworkDiagnoser(
        private val context: Context,
        private val colorIntProvider: (colorRes: Int) -> Int
) {
    /**
     * Dispatches on the item's category. SERVER and LOGIN_ROUTE need item.serverConfig to be
     * non-null, and a null config throws NullPointerException at the !! operator. Only WIFI_SIGNAL
     * actually suspends, and the other checks block the calling thread while they run shell
     * commands.
     */
    suspend fun runDiagnosis(item: DiagnoseItem): DiagnoseResult {
        return when (item.type) {
            DiagnoseCategory.NETWORK_SWITCH -> checkWifiSwitch()
            DiagnoseCategory.WIFI_SIGNAL -> checkWifiSignal()
            DiagnoseCategory.WIFI_CONNECTION -> checkWifiConnection()
            DiagnoseCategory.IP_ADDRESS -> checkIpAddress()
            DiagnoseCategory.ROUTER -> checkRouter()
            DiagnoseCategory.INTERNET -> checkInternet()
            DiagnoseCategory.SERVER -> checkServer(item.serverConfig!!)
            DiagnoseCategory.LOGIN_ROUTE -> checkLoginRoute(item.serverConfig!!)
        }
    }
    /**
     * Blocks the calling thread with runBlocking until the check finishes. For WIFI_SIGNAL this is
     * at least nine seconds because of the sampling delays.
     */
    @Throws(InterruptedException::class)
    fun diagnose(item: DiagnoseItem): DiagnoseResult = runBlocking {
        runDiagnosis(item)
    }

    /**
     * Exactly one of Wi-Fi and ethernet must be active. None active gives the switch-off failure,
     * and both active gives the conflict failure.
     */
    private fun checkWifiSwitch(): DiagnoseResult {
        val wifiManager = getWifiManager()
        val wifiEnabled = wifiManager?.isWifiEnabled == true
        // Ethernet counts as on when any interface snapshot reports itself as ethernet and up.
        val ethernetEnabled = listNetworkInterfaces().any { it.isEthernet && it.isUp }
        val activeCount = listOf(wifiEnabled, ethernetEnabled).count { it }
        return when {
            activeCount == 0 -> DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_network_switch_off),
                    getSolutionText(R.string.network_diagnose_network_switch_solution)
            )
            activeCount > 1 -> DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_network_switch_conflict),
                    getSolutionText(R.string.network_diagnose_network_switch_solution)
            )
            else -> DiagnoseResult(
                    DiagnoseStatus.PASSED,
                    getDetailText(R.string.network_diagnose_network_switch_ok)
            )
        }
    }

    /**
     * Fails at once when the Wi-Fi service is missing or the active network is not Wi-Fi, without
     * sampling the signal.
     */
    private suspend fun checkWifiSignal(): DiagnoseResult {
        val wifiManager = getWifiManager()
        if (wifiManager == null || !isWifiConnected()) {
            return DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_wifi_signal_not_connected),
                    getSolutionText(R.string.network_diagnose_wifi_signal_solution)
            )
        }
        val values = mutableListOf<Int>()
        // Takes ten RSSI samples one second apart, with no delay after the last sample. A missing
        // connection info records -127, which always fails the threshold below.
        repeat(10) {
            val rssi = wifiManager.connectionInfo?.rssi ?: -127
            values.add(rssi)
            if (it < 9) {
                delay(1000)
            }
        }
        val first = values.firstOrNull() ?: -127
        val last = values.lastOrNull() ?: -127
        // Every sample must be strictly above -70 dBm, and the signal may drop by at most 10
        // between the first and last samples. For example, first -50 and last -62 gives a drop of
        // 12, so the check fails even though every sample is above -70.
        val passed = values.all { it > -70 } && (first - last) <= 10
        return if (passed) {
            DiagnoseResult(
                    DiagnoseStatus.PASSED,
                    getDetailText(R.string.network_diagnose_wifi_signal_ok)
            )
        } else {
            // On failure the detail shows all ten samples, with the weak ones in red, instead of a
            // fixed message.
            DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getRssiDetailText(values),
                    getSolutionText(R.string.network_diagnose_wifi_signal_solution)
            )
        }
    }

    /**
     * The order of checks matters. A connected state with an address passes, a connected state
     * without one fails as no IP, and only when not connected do the scan results separate "no
     * networks seen" from "networks seen but not joined".
     */
    private fun checkWifiConnection(): DiagnoseResult {
        val wifiManager = getWifiManager()
        // An IP value of 0 means no address has been assigned, and it is also the value used when
        // the manager or connection info is missing.
        val ipInt = wifiManager?.connectionInfo?.ipAddress ?: 0
        val connected = isWifiConnected()
        return when {
            connected && ipInt != 0 -> DiagnoseResult(
                    DiagnoseStatus.PASSED,
                    getDetailText(R.string.network_diagnose_wifi_connection_connected)
            )
            connected -> DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_wifi_connection_no_ip),
                    getSolutionText(R.string.network_diagnose_wifi_connection_no_ip_solution)
            )
            getScanResults().isEmpty() -> DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_wifi_connection_no_scan),
                    getSolutionText(R.string.network_diagnose_wifi_connection_no_scan_solution)
            )
            else -> DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_wifi_connection_not_connected),
                    getSolutionText(R.string.network_diagnose_wifi_connection_not_connected_solution)
            )
        }
    }

    /**
     * Needs exactly one LAN interface with a real IPv4 address. Then, if a default gateway is
     * known, that address must sit in the gateway's subnet.
     */
    private fun checkIpAddress(): DiagnoseResult {
        val lanInterfaces = listNetworkInterfaces().filter {
            it.isLanInterface && it.ip.isNotBlank() && it.ip != "0.0.0.0"
        }
        if (lanInterfaces.isEmpty()) {
            return DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_ip_none),
                    getSolutionText(R.string.network_diagnose_ip_none_solution)
            )
        }
        if (lanInterfaces.size > 1) {
            return DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_ip_duplicate),
                    getSolutionText(R.string.network_diagnose_ip_duplicate_solution)
            )
        }

        // When no gateway can be found, the subnet comparison is skipped and the check passes on
        // the single-address rule alone.
        val gatewayInfo = findDefaultGateway()
        val ipEntry = lanInterfaces.first()
        val ip = ipEntry.ip
        val gateway = gatewayInfo.gateway
        if (!gateway.isNullOrBlank()) {
            // The prefix comes from netcfg when available. Otherwise it comes from the Wi-Fi
            // netmask for Wi-Fi interfaces, and is 24 for anything else.
            val prefix = ipEntry.prefixLength ?: if (ipEntry.isWifi) getWifiPrefixLength() else 24
            if (!isSameSubnet(ip, gateway, prefix)) {
                return DiagnoseResult(
                        DiagnoseStatus.FAILED,
                        getErrorDetailText(R.string.network_diagnose_ip_segment_mismatch),
                        getSolutionText(R.string.network_diagnose_ip_segment_solution)
                )
            }
        }

        return DiagnoseResult(
                DiagnoseStatus.PASSED,
                getDetailText(R.string.network_diagnose_ip_ok)
        )
    }

    /**
     * A missing gateway and an unreachable gateway produce the same failure text.
     */
    private fun checkRouter(): DiagnoseResult {
        val gateway = findDefaultGateway().gateway
        if (gateway.isNullOrBlank()) {
            return DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_router_unreachable),
                    getSolutionText(R.string.network_diagnose_router_unreachable_solution)
            )
        }
        // Sends 4 pings with a 6 second overall deadline.
        val ping = runPing(gateway, count = 4, timeoutSeconds = 6)
        return when {
            !ping.reachable -> DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_router_unreachable),
                    getSolutionText(R.string.network_diagnose_router_unreachable_solution)
            )
            // Any loss at all fails, so one lost reply out of four (25%) is enough.
            ping.packetLoss > 0 -> DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_router_packet_loss),
                    getSolutionText(R.string.network_diagnose_router_packet_loss_solution)
            )
            (ping.averageMs ?: 0.0) > 20 -> DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_router_slow),
                    getSolutionText(R.string.network_diagnose_router_slow_solution)
            )
            else -> DiagnoseResult(
                    DiagnoseStatus.PASSED,
                    getDetailText(R.string.network_diagnose_router_ok)
            )
        }
    }

    /**
     * Pings a fixed public host. The thresholds are any packet loss, or an average round trip
     * above 1000 ms. A null average counts as 0 and so cannot trip the latency check.
     */
    private fun checkInternet(): DiagnoseResult {
        val ping = runPing("www.baidu.com", count = 4, timeoutSeconds = 8)
        return when {
            !ping.reachable -> DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_internet_unreachable),
                    getSolutionText(R.string.network_diagnose_internet_unreachable_solution)
            )
            ping.packetLoss > 0 -> DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_internet_packet_loss),
                    getSolutionText(R.string.network_diagnose_internet_packet_loss_solution)
            )
            (ping.averageMs ?: 0.0) > 1000.0 -> DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_internet_slow),
                    getSolutionText(R.string.network_diagnose_internet_slow_solution)
            )
            else -> DiagnoseResult(
                    DiagnoseStatus.PASSED,
                    getDetailText(R.string.network_diagnose_internet_ok)
            )
        }
    }

    /**
     * Pings the host taken from the configured address, with a 10 second deadline and a 2000 ms
     * average limit. Every failure here shares one solution text.
     */
    private fun checkServer(config: ServerAddressProvider): DiagnoseResult {
        val host = extractHost(config.address())
        // A blank host means the address was null, blank or yielded no host, and it is reported as
        // unreachable without running ping.
        if (host.isBlank()) {
            return DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_server_unreachable),
                    getSolutionText(R.string.network_diagnose_common_server_solution)
            )
        }

        val ping = runPing(host, count = 4, timeoutSeconds = 10)
        return when {
            !ping.reachable -> DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_server_unreachable),
                    getSolutionText(R.string.network_diagnose_common_server_solution)
            )
            ping.packetLoss > 0 -> DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_server_packet_loss),
                    getSolutionText(R.string.network_diagnose_common_server_solution)
            )
            (ping.averageMs ?: 0.0) > 2000.0 -> DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getErrorDetailText(R.string.network_diagnose_server_slow),
                    getSolutionText(R.string.network_diagnose_common_server_solution)
            )
            else -> DiagnoseResult(
                    DiagnoseStatus.PASSED,
                    getDetailText(R.string.network_diagnose_server_ok)
            )
        }
    }

    /**
     * 对登录域名进行诊断：
     * 使用 TraceRoute.traceRoute 以 ICMP 方式（traceroute -I）做路由追踪，
     * 并查询 HttpDNS 解析结果。
     */
    private fun checkLoginRoute(config: ServerAddressProvider): DiagnoseResult {
        // 地址是用 | 分割的多个域名，这里对每个域名执行路由追踪
        val hosts = config.address().split('|').map { extractHost(it) }.filter { it.isNotBlank() }
        // With no usable host, the failure uses the plain detail style rather than the red error
        // style.
        if (hosts.isEmpty()) {
            return DiagnoseResult(
                    DiagnoseStatus.FAILED,
                    getDetailText(R.string.network_diagnose_login_route_target_empty),
                    getSolutionText(R.string.network_diagnose_common_server_solution)
            )
        }

        // Hosts are processed one after another, with an HttpDNS lookup and then an ICMP
        // traceroute for each. The total time therefore grows with the number of hosts.
        val results = hosts.map { host -> LoginRouteResult(host, queryHttpDns(host), traceRouteIcmp(host)) }

        // 将每个域名的原始结果拼接为明细文本
        val sb = StringBuilder()
        // Each host block lists its index from 1, the host, the HttpDNS success flag and its
        // lines, and then the traceroute exit code and output. Blocks are separated by a blank
        // line.
        results.forEachIndexed { idx, r ->
            if (idx > 0) sb.append('\n').append('\n')
            sb.append("登录域名 ").append(idx + 1).append(": ").append(r.host).append('\n')

            sb.append("HttpDNS ").append(r.httpDns.first).append('\n')
            sb.append(r.httpDns.second).append('\n').append('\n')

            sb.append("traceroute ICMP ").append(r.host).append(" exit=").append(r.traceRoute.first).append('\n')
            sb.append(r.traceRoute.second)
        }

        val detailText = sb.toString()
        // A host fails when HttpDNS returned nothing or the traceroute exit code is anything but
        // 0. A null exit code also counts as failed.
        val anyFailed = results.any { !it.httpDns.first || it.traceRoute.first != 0 }

        // Both outcomes show the same detail text. A pass carries no solution text.
        if (!anyFailed) {
            return DiagnoseResult(
                    DiagnoseStatus.PASSED,
                    getDetailText(R.string.network_diagnose_login_route_detail, detailText),
                    null
            )
        }

        return DiagnoseResult(
                DiagnoseStatus.FAILED,
                getDetailText(R.string.network_diagnose_login_route_detail, detailText),
                getSolutionText(R.string.network_diagnose_common_server_solution)
        )
    }

    /**
     * Formats the string resource with the given arguments and prefixes the solution label.
     */
    private fun getSolutionText(@androidx.annotation.StringRes resId: Int, vararg args: Any): CharSequence {
        val value = context.getString(resId, *args)
        return buildLabeledText(R.string.network_diagnose_solution_label, value)
    }

    private fun getDetailText(@androidx.annotation.StringRes resId: Int, vararg args: Any): CharSequence {
        val value = context.getString(resId, *args)
        return buildLabeledText(R.string.network_diagnose_detail_label, value)
    }

    /**
     * Same as getDetailText, but the value part is colored red to mark an error.
     */
    private fun getErrorDetailText(@androidx.annotation.StringRes resId: Int, vararg args: Any): CharSequence {
        val value = context.getString(resId, *args)
        return buildLabeledText(R.string.network_diagnose_detail_label, value, R.color.red_color_10500)
    }

    private fun getRssiDetailText(values: List<Int>): CharSequence {
        return buildLabeledText(R.string.network_diagnose_detail_label, formatRssiList(values))
    }

    /**
     * Builds one styled line: the label text colored with the primary text color, followed by the
     * value. The value keeps any spans it already has, such as the red RSSI samples, and a value
     * color is added only when one is given.
     */
    private fun buildLabeledText(
            @androidx.annotation.StringRes labelResId: Int,
            value: CharSequence,
            @androidx.annotation.ColorRes valueColorRes: Int? = null
    ): CharSequence {
        val builder = SpannableStringBuilder()
        val start = builder.length
        builder.append(context.getString(labelResId))
        // start is always 0 here because the builder is new, so the span covers exactly the label.
        builder.setSpan(
                ForegroundColorSpan(colorIntProvider(R.color.first_text_color)),
                start,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val valueStart = builder.length
        builder.append(value)
        if (valueColorRes != null) {
            builder.setSpan(
                    ForegroundColorSpan(colorIntProvider(valueColorRes)),
                    valueStart,
                    builder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return builder
    }

    /**
     * Runs the system ping and derives reachability, loss and average latency from its text. Blank
     * output, such as when the command could not start, means unreachable with 100% loss.
     */
    private fun runPing(host: String, count: Int, timeoutSeconds: Int): PingResult {
        val output = runCommand("ping", "-c", count.toString(), "-w", timeoutSeconds.toString(), host)
        if (output.isBlank()) {
            return PingResult(false, 100.0, null)
        }
        val times = mutableListOf<Double>()
        // Matches both "time=12.3" and "time<1" reply forms, so sub-millisecond replies count as 1
        // ms.
        val timePattern = Pattern.compile("time[=<]([0-9.]+)")
        output.lineSequence().forEach { line ->
            val matcher = timePattern.matcher(line)
            if (matcher.find()) {
                times.add(matcher.group(1).toDouble())
            }
        }
        val lossMatcher = Pattern.compile("(\\d+(?:\\.\\d+)?)% packet loss").matcher(output)
        // The summary line's loss wins. For example, "25% packet loss" gives 25.0. Without a
        // summary line, loss is 0 if any reply was seen and 100 otherwise.
        val packetLoss = when {
            lossMatcher.find() -> lossMatcher.group(1).toDouble()
            times.isNotEmpty() -> 0.0
            else -> 100.0
        }
        val average = if (times.isNotEmpty()) times.average() else null
        // Reachable means at least one reply time was parsed, whatever the loss figure says.
        val reachable = times.isNotEmpty()
        return PingResult(reachable, packetLoss, average)
    }

    /**
     * Tries four gateway sources in order: ip route, busybox route -n, route -n, and then the
     * Wi-Fi DHCP gateway. The first result found wins. The DHCP fallback has no interface name,
     * and it yields a null gateway when DHCP reports 0.
     */
    private fun findDefaultGateway(): GatewayInfo {
        val ipRoute = runCommand("ip", "route")
        parseGatewayFromRoute(ipRoute)?.let { return it }

        val busyboxRoute = runCommand("busybox", "route", "-n")
        parseDefaultRoute(busyboxRoute)?.let { return it }

        val route = runCommand("route", "-n")
        parseDefaultRoute(route)?.let { return it }

        val wifiGateway = try {
            val ip = getWifiManager()?.dhcpInfo?.gateway ?: 0
            if (ip != 0) intToIp(ip) else null
        } catch (e: Exception) {
            null
        }
        return GatewayInfo(wifiGateway, null)
    }

    private fun parseGatewayFromRoute(output: String): GatewayInfo? {
        val pattern = Pattern.compile("default via ([0-9.]+) dev (\\S+)")
        output.lineSequence().forEach { line ->
            val matcher = pattern.matcher(line.trim())
            if (matcher.find()) {
                return GatewayInfo(matcher.group(1), matcher.group(2))
            }
        }
        return null
    }

    private fun parseDefaultRoute(output: String): GatewayInfo? {
        output.lineSequence().forEach { line ->
            val trimmed = line.trim()
            if (trimmed.startsWith("0.0.0.0") || trimmed.startsWith("default")) {
                val parts = trimmed.split(Regex("\\s+"))
                if (parts.size >= 2) {
                    val gateway = parts[1]
                    val iface = parts.last()
                    // The whole second field must be digits and dots. A symbolic gateway such as
                    // "*" is skipped and the next line is tried.
                    if (gateway.matches(Regex("[0-9.]+"))) {
                        return GatewayInfo(gateway, iface)
                    }
                }
            }
        }
        return null
    }

    /**
     * Prefers netcfg output, keeping only lines with an address/prefix pair. If netcfg gives no
     * output, it falls back to the Java interface list, whose snapshots carry no prefix length.
     */
    private fun listNetworkInterfaces(): List<InterfaceSnapshot> {
        val output = runCommand("netcfg")
        if (output.isNotBlank()) {
            return output.lineSequence()
                    .map { it.trim() }
                    .filter { it.isNotBlank() && it.contains("/") }
                    .mapNotNull { line -> parseNetcfgLine(line) }
                    .toList()
        }
        return try {
            NetworkInterface.getNetworkInterfaces().toList().mapNotNull { networkInterface ->
                val address = networkInterface.inetAddresses.toList().firstOrNull {
                    it is Inet4Address && !it.isLoopbackAddress && !it.isLinkLocalAddress
                }
                if (address == null || networkInterface.name == null) {
                    null
                } else {
                    InterfaceSnapshot(
                            networkInterface.name,
                            if (networkInterface.isUp) "UP" else "DOWN",
                            address.hostAddress ?: "",
                            null
                    )
                }
            }
        } catch (e: Exception) {
            // Any failure while listing interfaces yields an empty list, which the callers treat
            // as "no network".
            emptyList()
        }
    }

    private fun parseNetcfgLine(line: String): InterfaceSnapshot? {
        val parts = line.split(Regex("\\s+"))
        if (parts.size < 5) {
            return null
        }
        val name = parts[0]
        val state = parts[1]
        val addrMask = parts[2]
        if (!addrMask.contains("/")) {
            return null
        }
        val split = addrMask.split("/")
        val prefix = split.getOrNull(1)?.toIntOrNull()
        return InterfaceSnapshot(name, state, split.getOrNull(0) ?: "", prefix)
    }

    private fun getWifiPrefixLength(): Int {
        val dhcpInfo = getWifiManager()?.dhcpInfo
        return if (dhcpInfo != null) {
            Integer.bitCount(dhcpInfo.netmask)
        } else {
            24
        }
    }

    /**
     * Success needs a non-null, non-empty answer. The addresses are returned one per line, and any
     * thrown error becomes a failure whose detail is the error's class name and message.
     */
    private fun queryHttpDns(host: String): Pair<Boolean, String> {
        return try {
            val resolved: Array<String>? = HostPreResolver.getInstance().resolve(host)
            val success = resolved != null && resolved.isNotEmpty()
            val detail = resolved?.joinToString("\n") ?: ""
            success to if (detail.isNotBlank()) detail else "(no output)"
        } catch (e: Throwable) {
            false to "${e.javaClass.simpleName}: ${e.message.orEmpty()}"
        }
    }

    /**
     * Returns the traceroute exit code and its text output. A null result and any thrown error
     * both become exit code -1, which checkLoginRoute treats as a failure.
     */
    private fun traceRouteIcmp(host: String): Pair<Int?, String> {
        return try {
            TraceRoute.clearResult()
            // 使用 -I 强制走 ICMP
            val result = TraceRoute.traceRoute("traceroute", "-I", host)
            if (result == null) {
                -1 to "(empty result)"
            } else {
                result.code to result.message.orEmpty().ifBlank { "(no output)" }
            }
        } catch (e: Throwable) {
            -1 to "${e.javaClass.simpleName}: ${e.message.orEmpty()}"
        }
    }

    /**
     * Merges stderr into stdout so that error text is parsed too. It reads all output before
     * waitFor, which keeps a full pipe from stalling the process. The exit code is ignored, and
     * any exception, such as a missing binary, returns an empty string.
     */
    private fun runCommand(vararg cmd: String): String {
        return try {
            val process = ProcessBuilder(*cmd).redirectErrorStream(true).start()
            val result = BufferedReader(InputStreamReader(process.inputStream)).use { it.readText() }
            process.waitFor()
            result
        } catch (e: Exception) {
            ""
        }
    }

    private fun isSameSubnet(ip: String, gateway: String, prefixLength: Int): Boolean {
        // Builds a network mask from the top prefixLength bits. For example, /24 gives -1 shl 8,
        // which is 0xFFFFFF00. A prefix of 0 or less gives mask 0, so any two addresses compare as
        // the same subnet.
        val mask = if (prefixLength <= 0) 0 else -1 shl (32 - prefixLength)
        val ipInt = ipToInt(ip)
        val gwInt = ipToInt(gateway)
        return (ipInt and mask) == (gwInt and mask)
    }

    private fun ipToInt(ip: String): Int {
        val parts = ip.split(".")
        if (parts.size != 4) return 0
        var result = 0
        parts.forEachIndexed { index, part ->
            val value = part.toIntOrNull() ?: 0
            result = result or (value shl (24 - index * 8))
        }
        return result
    }

    private fun intToIp(ip: Int): String {
        val p1 = ip and 0xFF
        val p2 = ip shr 8 and 0xFF
        val p3 = ip shr 16 and 0xFF
        val p4 = ip shr 24 and 0xFF
        return "$p1.$p2.$p3.$p4"
    }

    /**
     * Lists the samples separated by single spaces, and colors each value below -70 red.
     */
    private fun formatRssiList(values: List<Int>): CharSequence {
        val builder = SpannableStringBuilder()
        values.forEachIndexed { index, value ->
            val start = builder.length
            builder.append(value.toString())
            if (value < -70) {
                builder.setSpan(
                        ForegroundColorSpan(colorIntProvider(R.color.red_color_10500)),
                        start,
                        builder.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (index < values.size - 1) {
                builder.append(" ")
            }
        }
        return builder
    }

    /**
     * The service is looked up on the application context. A result that is not a WifiManager
     * becomes null.
     */
    private fun getWifiManager(): WifiManager? {
        return context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
    }

    /**
     * Any exception while reading scan results yields an empty list, which checkWifiConnection
     * reports as no networks found.
     */
    private fun getScanResults(): List<ScanResult> {
        return try {
            getWifiManager()?.scanResults ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun isWifiConnected(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val networkInfo = connectivityManager?.activeNetworkInfo
        // True only when the active network is connected and is of Wi-Fi type. An active ethernet
        // or mobile network gives false.
        return networkInfo?.isConnected == true && networkInfo.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * Tries to parse the value as a URL first. Text without a known scheme throws, and the
     * fallback strips any http or https prefix, the path and the port. For example,
     * "login.example.com:8080/x" gives "login.example.com".
     */
    private fun extractHost(url: String?): String {
        if (url.isNullOrBlank()) {
            return ""
        }
        return try {
            val parsed = java.net.URL(url)
            parsed.host ?: ""
        } catch (e: Exception) {
            url.removePrefix("http://").removePrefix("https://").substringBefore("/").substringBefore(":")
        }
    }

    companion object {
        @JvmStatic
        fun getDiagnoseItems(): List<DiagnoseItem> {
            return listOf(
                    DiagnoseItem(
                            index = 1,
                            titleResId = R.string.network_diagnose_item_network_switch,
                            type = DiagnoseCategory.NETWORK_SWITCH
                    ),
                    DiagnoseItem(
                            index = 2,
                            titleResId = R.string.network_diagnose_item_wifi_signal,
                            type = DiagnoseCategory.WIFI_SIGNAL
                    ),
                    DiagnoseItem(
                            index = 3,
                            titleResId = R.string.network_diagnose_item_wifi_connection,
                            type = DiagnoseCategory.WIFI_CONNECTION
                    ),
                    DiagnoseItem(
                            index = 4,
                            titleResId = R.string.network_diagnose_item_internet,
                            type = DiagnoseCategory.INTERNET
                    )
            )
        }
    }
}
