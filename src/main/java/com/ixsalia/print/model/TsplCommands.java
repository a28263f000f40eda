/*
 * Builds TSPL command text for label printers, each command ended by CR LF. Most methods return
 * strings; line and bitmap return bytes, because bitmap data is binary and goes into the same
 * stream. The bitmap method packs pixels one bit per dot, starting from an all-blank buffer and
 * clearing a bit for each dark pixel. None of the methods keep state, so calls can be made in any
 * order and from any thread.
 */
package com.ixsalia.print.model;

import android.graphics.Bitmap;

import com.ixsalia.print.util.ByteArrayBuilder;
import com.ixsalia.print.util.ThreadUtil;

import java.util.Locale;

/**
 * TSPL label printer commands. Sizes are in millimetres, positions in dots (8 a millimetre).
 */
public final class TsplCommands {
    private TsplCommands() {
    }

    /** Sent first: the Simplified Chinese code page that the GB18030 text needs. */
    public static String header() {
        return "CODEPAGE 936\r\n";
    }

    public static String reset() {
        return "INITIALPRINTER\r\n";
    }

    public static String size(int width, int height) {
        return String.format(Locale.US, "SIZE %d mm,%d mm\r\n", width, height);
    }

    public static String gap(int gap, int offset) {
        return String.format(Locale.US, "GAP %d mm,%d mm\r\n", gap, offset);
    }

    /** Tear-off mode (1 on, 0 off) and the print direction (0 or 1). */
    public static String mode(int tear, int direction) {
        // Only 1 turns tear-off on; any other value, 2 for instance, turns it off.
        return "SET TEAR " + (tear == 1 ? "ON" : "OFF") + "\r\n" + direction(direction);
    }

    public static String direction(int direction) {
        return "DIRECTION " + direction + "\r\n";
    }

    public static String clearBuffer() {
        return "CLS\r\n";
    }

    public static String beginDrawing() {
        // Clears the image buffer, so each label is drawn on an empty buffer rather than on what
        // the last label left.
        return clearBuffer();
    }

    public static String print(int sets, int copies) {
        return String.format(Locale.US, "PRINT %d,%d\r\n", sets, copies);
    }

    public static String text(int x, int y, String font, int rotation, int xScale, int yScale, String text) {
        // A double quote in the text is replaced by TSPL's escaped form, so it cannot end the
        // quoted string argument early.
        return String.format(Locale.US, "TEXT %d,%d,\"%s\",%d,%d,%d,\"%s\"\r\n", x, y, font, rotation, xScale, yScale,
                text.replace("\"", "\\[\"]"));
    }

    public static String barcode(int x, int y, String type, int height, int readable, int rotation, int narrow, int wide,
                                 String code) {
        return String.format(Locale.US, "BARCODE %d,%d,\"%s\",%d,%d,%d,%d,%d,\"%s\"\r\n", x, y, type, height, readable,
                rotation, narrow, wide, code);
    }

    /** BAR x,y,width,2: a horizontal line width dots long. */
    public static byte[] line(int x, int y, int width) {
        // The last argument is the bar's height, 2 dots, which makes this a thin horizontal rule.
        return String.format(Locale.US, "BAR %d,%d,%d,2\r\n", x, y, width).getBytes();
    }

    /**
     * BITMAP x,y,widthBytes,height,mode,data: one bit a dot, where a 0 bit prints (TSPL's sense);
     * the caller ends the line.
     */
    public static byte[] bitmap(int x, int y, int mode, Bitmap bitmap) {
        // Rows are padded to whole bytes: a width of 10 gives (10 + 7) / 8 = 2 bytes a row.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), bytesPerRow = (w + 7) / 8;
        byte[] data = new byte[bytesPerRow * h];
        // Every bit starts as 1, which TSPL prints as blank, so padding bits and light pixels stay
        // white.
        java.util.Arrays.fill(data, (byte) 0xFF);
        int[] row = new int[w];
        for (int j = 0; j < h; j++) {
            bitmap.getPixels(row, 0, w, 0, j, w, 1);
            for (int i = 0; i < w; i++) {
                if (ThreadUtil.isDark(row[i])) {
                    // The bit is most significant first: pixel 9 of a row falls in byte 1 of that
                    // row and clears mask 0x80 >> 1 = 0x40.
                    data[j * bytesPerRow + i / 8] &= (byte) ~(0x80 >> (i % 8));
                }
            }
        }
        // The 32 extra bytes of capacity leave room for the BITMAP header that goes before the
        // pixel data.
        return new ByteArrayBuilder(data.length + 32)
                .append(String.format(Locale.US, "BITMAP %d,%d,%d,%d,%d,", x, y, bytesPerRow, h, mode).getBytes())
                .append(data).toByteArray();
    }
}
