package com.ixsalia.network.diagnose

/**
 * The login route to one host: the HttpDNS answer (resolved, text) and the traceroute (exit code,
 * output; a null code when it could not run).
 */
data class LoginRouteResult(
    val host: String,
    val httpDns: Pair<Boolean, String>,
    val traceRoute: Pair<Int?, String>,
)
