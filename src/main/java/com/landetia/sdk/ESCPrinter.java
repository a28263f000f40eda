/*
 * Forwards each call unchanged to a static native method in UposNative and returns its int result
 * as is. It keeps no state, so nothing in Java checks that open ran before a send.
 */
package com.landetia.sdk;

public class ESCPrinter {
	private static final String TAG = "ESCPrinter";

	public int open() {
		return UposNative.native_ESCPrinter_open();
	}

	public int open(String path) {
		return UposNative.native_ESCPrinter_open(path);
	}
	
	public int close() {
		return UposNative.native_ESCPrinter_close();
	}
	
	/**
	 * Routed to native_ESCPrinter_Escposcmd rather than native_ESCPrinter_sendCmd; sendContent
	 * likewise uses native_ESCPrinter_Escpos_stringcmd.
	 */
	public int sendCmd(byte[] escCmd) {
		return UposNative.native_ESCPrinter_Escposcmd(escCmd);
	}
	
	public int sendContent(String printcontent) {
		return UposNative.native_ESCPrinter_Escpos_stringcmd(printcontent);
	}
	
	public int sendBitmap(int width, int height, int offset, byte[] bmpData) {
		return UposNative.native_ESCPrinter_sendBitmap(width, height, offset, bmpData);
	}
	
	public int getPrinterStatus(byte[] Buffer) {
		return UposNative.native_ESCPrinter_getprinterstatus(Buffer);
	}
	
	public int getPaperStatus() {
		return UposNative.native_ESCPrinter_getPaperStatus();
	}
}
