package com.ixsalia.network.diagnose

/**
 * 诊断执行结果，包含状态、描述和可选的解决方案文本。
 */
data class DiagnoseResult(
    val state: DiagnoseStatus,
    val detail: CharSequence,
    val solution: CharSequence? = null,
)
