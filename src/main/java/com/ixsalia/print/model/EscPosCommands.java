package com.ixsalia.print.model;

import android.graphics.Bitmap;

import com.ixsalia.print.util.ByteArrayBuilder;
import com.ixsalia.print.util.ThreadUtil;

import java.nio.charset.Charset;

/**
 * ESC/POS command bytes. Images are sent as GS v 0 raster data (one bit a dot, dark pixels set),
 * never wider than the paper (8 dots a millimetre).
 */
public final class EscPosCommands {
    private static final byte ESC = 0x1B, GS = 0x1D, FS = 0x1C, LF = 0x0A;

    private EscPosCommands() {
    }

    /** ESC @: resets the printer's mode settings. */
    public static byte[] init() {
        return new byte[]{ESC, '@'};
    }

    public static byte[] initialize() {
        return init();
    }

    /** The given bytes as one command. */
    public static byte[] command(byte... bytes) {
        return bytes;
    }

    /** ESC E n: emphasized on (1) or off (0). */
    public static byte[] bold(byte on) {
        return new byte[]{ESC, 'E', on};
    }

    /** ESC ! n: print mode bits. */
    public static byte[] style(byte mode) {
        return new byte[]{ESC, '!', mode};
    }

    public static byte[] characterMode(byte mode) {
        return style(mode);
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public static byte[] alignment(byte align) {
        return new byte[]{ESC, 'a', align};
    }

    public static byte[] align(byte align) {
        return alignment(align);
    }

    /** FS .: leaves the Chinese character mode so that ESC t code tables apply. */
    public static byte[] selectCodePage() {
        return new byte[]{FS, '.'};
    }

    public static byte[] beginCodeTableText() {
        return selectCodePage();
    }

    /** ESC t n: selects character code table n. */
    public static byte[] codeTable(byte table) {
        return new byte[]{ESC, 't', table};
    }

    /** FS &: back to the Chinese character mode. */
    public static byte[] resetCodeTable() {
        return new byte[]{FS, '&'};
    }

    public static byte[] endCodeTableText() {
        return resetCodeTable();
    }

    public static byte[] newline() {
        return new byte[]{LF};
    }

    public static byte[] lineFeed() {
        return newline();
    }

    /** ESC d n: prints and feeds n lines. */
    public static byte[] feed(byte lines) {
        return new byte[]{ESC, 'd', lines};
    }

    /** ESC 3 n (line spacing n dots) followed by ESC d lines. */
    public static byte[] lineSpacing(int dots, int lines) {
        return new byte[]{ESC, '3', (byte) dots, ESC, 'd', (byte) lines};
    }

    /** Text in GB18030 followed by a line feed. */
    public static byte[] text(String text) {
        return new ByteArrayBuilder(0).append(text.getBytes(Charset.forName("GB18030"))).append(newline()).toByteArray();
    }

    /**
     * GS k 73: CODE128 (code set B), centred, with the digits printed below. Codes longer than
     * 253 characters or with characters outside ASCII cannot be sent and give an empty command.
     */
    public static byte[] barcode(String code) {
        if (code == null || code.isEmpty() || code.length() > 253 || !Charset.forName("US-ASCII").newEncoder().canEncode(code)) {
            return new byte[0];
        }
        byte[] data = code.getBytes(Charset.forName("US-ASCII"));
        ByteArrayBuilder b = new ByteArrayBuilder(data.length + 16);
        b.append(alignment((byte) 1));
        b.append(new byte[]{GS, 'H', 2, GS, 'h', 80, GS, 'w', 2});
        b.append(new byte[]{GS, 'k', 73, (byte) (data.length + 2), '{', 'B'});
        b.append(data);
        b.append(newline());
        return b.toByteArray();
    }

    /** GS v 0 raster image of the bitmap, scaled down to the paper width in millimetres. */
    public static byte[] rasterImage(Bitmap bitmap, int paperWidth) {
        int maxDots = ThreadUtil.widthToDots(paperWidth);
        int w = Math.min(bitmap.getWidth(), maxDots);
        int h = bitmap.getWidth() > maxDots ? Math.max(1, bitmap.getHeight() * maxDots / bitmap.getWidth()) : bitmap.getHeight();
        Bitmap scaled = w == bitmap.getWidth() ? bitmap : Bitmap.createScaledBitmap(bitmap, w, h, true);
        int bytesPerRow = (w + 7) / 8;
        byte[] out = new byte[8 + bytesPerRow * h];
        out[0] = GS;
        out[1] = 'v';
        out[2] = '0';
        out[3] = 0;
        out[4] = (byte) (bytesPerRow & 0xFF);
        out[5] = (byte) (bytesPerRow >> 8);
        out[6] = (byte) (h & 0xFF);
        out[7] = (byte) (h >> 8);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            scaled.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                if (ThreadUtil.isDark(row[x])) {
                    out[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }

    /** The alignment command, the raster image and a line feed. */
    public static byte[] rasterImage(Bitmap bitmap, int paperWidth, int align) {
        return new ByteArrayBuilder(0).append(alignment((byte) align)).append(rasterImage(bitmap, paperWidth))
                .append(newline()).toByteArray();
    }

    public static byte[] rasterBitmap(Bitmap bitmap, int paperWidth) {
        return rasterImage(bitmap, paperWidth);
    }

    public static byte[] bitImage(Bitmap bitmap, int paperWidth, int align) {
        return rasterImage(bitmap, paperWidth, align);
    }

    public static byte[] alignedBitmap(Bitmap bitmap, int paperWidth, int align) {
        return rasterImage(bitmap, paperWidth, align);
    }

    public static byte[] imageData(Bitmap bitmap, int paperWidth, int align) {
        return rasterImage(bitmap, paperWidth, align);
    }
}
