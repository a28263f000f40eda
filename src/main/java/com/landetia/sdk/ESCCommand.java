/*
 * Holds fixed byte sequences as public static fields for a caller to pass to a send method such as
 * ESCPrinter.sendCmd; nothing here sends them. The arrays are shared and not final. Writing a byte
 * into one, or replacing a field, changes it for every later user in the process, so edits belong
 * on a copy.
 */
package com.landetia.sdk;

public class ESCCommand {
	

	/* Generic and non-significant parameters section */
    public static byte[] ESC_init = {0x1B,0x40};
    public static byte[] ESC_CR = {0x0D};
    public static byte[] ESC_LF = {0x0A};
    public static byte[] ESC_J = {0x1B,0x4A,0x00};
    public static byte[] ESC_d = {0x1B,0x64,0x00};
    public static byte[] ESC_HT = {0x09};
    public static byte[] ESC_Mn = {0x1B,0x4D,0x00};
    public static byte[] ESC_nLnH = {0x1B,0x24,0x00,0x00};
    public static byte[] ESC_D = {0x1B,0x44,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
    public static byte[] ESC_2 = {0x1B,0x32};
    public static byte[] ESC_3 = {0x1B,0x33,0x00};
    public static byte[] ESC_SP = {0x1B,0x20,0x00};

    public static byte[] ESC_a = {0x1B,0x61,0x00};

    
    public static byte[] ESC_GSL_nLnH = {0x1D,0x4C,0x00,0x00};
    
    /* Non-significant parameters, character fonts */
    public static byte[] ESC_GSn = {0x1D,0x21,0x00};
    
    /* Bit image */
    public static byte[] ESC_bitmap = {0x1B,0x2A};
	public static byte[] ESc_gray = {0x1B,0x6D,0X00};
    
}
