package com.ixsalia.print.util

import com.ixsalia.print.PrinterUsageConfig
import com.ixsalia.print.model.PrintContent
import com.ixsalia.print.model.PrinterConfig

/**
 * Builds the contents to print for a printer.
 */
interface PrintContentProvider {
    /**
     * Returns a mutable ArrayList. usageConfig is nullable, so implementations must cope without
     * it.
     */
    fun buildContents(printerConfig: PrinterConfig, usageConfig: PrinterUsageConfig?): ArrayList<PrintContent>
}
