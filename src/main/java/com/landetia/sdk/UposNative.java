/*
 * Declares the JNI entry points that ESCPrinter calls. The static block loads the upos_jni library
 * when the class is first initialised. A missing or incompatible library therefore fails at that
 * first use with UnsatisfiedLinkError.
 */
package com.landetia.sdk;

public class UposNative {
	static {
        System.loadLibrary("upos_jni");
    }
	
	static native int native_ESCPrinter_close();
	
	static native int native_ESCPrinter_open();

	static native int native_ESCPrinter_open(String path);
	
	static native int native_ESCPrinter_sendCmd(byte[] escCmd);
	
	static native int native_ESCPrinter_Escposcmd(byte[] printcmd);
	
	static native int native_ESCPrinter_sendContent(String printcontent);
	
	static native int native_ESCPrinter_Escpos_stringcmd(String printcontent);
	
	static native int native_ESCPrinter_sendBitmap(int width, int height, int offset, byte[] bmpData);
	
	static native int native_ESCPrinter_getprinterstatus(byte[] Buffer);
	
	static native int native_ESCPrinter_getPaperStatus();
}
