package com.ixsalia.network.diagnose

import androidx.annotation.StringRes

/**
 * 单条诊断项的状态快照。
 */
data class DiagnoseItem(
    val index: Int,
    @StringRes val titleResId: Int,
    val type: DiagnoseCategory,
    val serverConfig: ServerAddressProvider? = null,
    var state: DiagnoseStatus = DiagnoseStatus.READY,
    var expanded: Boolean = false,
    var detail: CharSequence = "",
    var solution: CharSequence = "",
)
