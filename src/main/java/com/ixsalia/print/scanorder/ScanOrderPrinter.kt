package com.ixsalia.print.scanorder

import com.ixsalia.print.PrintContentParser
import com.ixsalia.print.PrintCore
import com.ixsalia.print.model.PrintJob
import com.ixsalia.print.model.PrinterManager
import org.json.JSONObject

/**
 * Prints what a scan-to-order machine sends: a print request (contents, usage, print type) that
 * goes to every configured printer of that usage and type.
 */
object ScanOrderPrinter {
    /** The jobs queued for the message; a message that is no JSON object throws. */
    fun print(message: String): List<PrintJob> {
        val request = PrintContentParser.parseRequest(JSONObject(message))!!
        val jobs = PrintCore.instance.createJobs(request.contents, request.usage, arrayOf(request.printType))
        PrinterManager.print(jobs)
        return jobs
    }
}
