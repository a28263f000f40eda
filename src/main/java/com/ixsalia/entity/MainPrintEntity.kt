package com.ixsalia.entity

import com.ixsalia.print.model.PrintContent

/**
 * 打印数据
 */
data class MainPrintEntity(
    val usage:String,
    val printType: String,
    val contents: List<PrintContent>
)
