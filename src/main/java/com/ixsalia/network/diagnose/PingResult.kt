package com.ixsalia.network.diagnose

/** One ping run: whether any reply came, the share of lost packets in percent, the mean round trip in ms. */
data class PingResult(
    val reachable: Boolean,
    val packetLoss: Double,
    val averageMs: Double?,
)
