/*
 * Carries the width, height and pixel bytes that EscPrinterHelper sends to the printer as one
 * bitmap.
 */
package com.ixsalia.print.util.esc

class BmpImage(val width: Int, val height: Int, val bmpData: ByteArray)
