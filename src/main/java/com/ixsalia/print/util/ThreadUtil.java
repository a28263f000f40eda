package com.ixsalia.print.util;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.ixsalia.print.model.PrintContent;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads for the print code (main-thread posts, a background pool) and the text rules the
 * encoders rest on: which script a line is in, how wide it is in character cells (CJK and other
 * full-width characters take two), and rendering a line to a bitmap when the printer's own font
 * can't draw it.
 */
public final class ThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /** Dots a millimetre on 203 dpi thermal printers. */
    private static final int DOTS_PER_MM = 8;
    /** Dots of one half-width character cell (12x24 font). */
    private static final int CELL_DOTS = 12;
    /** When set, text rendered as an image is sent through the graphics (GS ( L) path. */
    private static volatile boolean graphicsMode = false;

    private ThreadUtil() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Runs at once when already on the main thread, else posts. */
    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void runOnUiThread(Runnable r) {
        runOnMainThread(r);
    }

    public static void execute(Runnable r) {
        runOnMainThread(r);
    }

    public static void runInBackground(Runnable r) {
        POOL.execute(r);
    }

    public static String describe(BluetoothDevice device) {
        return device == null ? "null" : device.getName() + " [" + device.getAddress() + "]";
    }

    // ---- scripts ----

    private static boolean contains(String text, int from, int to) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= from && c <= to) {
                return true;
            }
        }
        return false;
    }

    /** Arabic text: printed through the printer's Arabic code table (cp864). */
    public static boolean isArabicText(String text) {
        return contains(text, 0x0600, 0x06FF);
    }

    /** Thai text: printed through the printer's Thai code table (cp874). */
    public static boolean isThaiText(String text) {
        return contains(text, 0x0E00, 0x0E7F);
    }

    /** Korean (Hangul), which the printer's Chinese font lacks. */
    public static boolean isKoreanText(String text) {
        return contains(text, 0x1100, 0x11FF) || contains(text, 0xAC00, 0xD7AF) || contains(text, 0x3130, 0x318F);
    }

    /** Japanese kana, which the printer's Chinese font lacks. */
    public static boolean isKanaText(String text) {
        return contains(text, 0x3040, 0x30FF);
    }

    /** Indic scripts, Hebrew and others that no code table of the printer holds. */
    public static boolean matchesImageRule(String text, PrintContent content) {
        return contains(text, 0x0590, 0x05FF) || contains(text, 0x0900, 0x0DFF) || contains(text, 0x1000, 0x109F);
    }

    /** Characters outside the basic plane (emoji and the like). */
    public static boolean matchesBitmapRule(String text, PrintContent content) {
        return contains(text, 0xD800, 0xDFFF);
    }

    public static boolean needsImageRendering(String text, PrintContent content) {
        return matchesImageRule(text, content);
    }

    public static boolean needsContentImageRendering(String text, PrintContent content) {
        return matchesBitmapRule(text, content);
    }

    /**
     * Text that GB2312 can't encode (traditional characters and most symbols outside it), once
     * the Arabic and Thai letters, which go through their own code tables, are left out.
     */
    public static boolean needsTextImageRendering(String text) {
        if (text == null) {
            return false;
        }
        StringBuilder rest = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!(c >= 0x0600 && c <= 0x06FF) && !(c >= 0x0E00 && c <= 0x0E7F)) {
                rest.append(c);
            }
        }
        return !Charset.forName("GB2312").newEncoder().canEncode(rest);
    }

    /** Korean or kana: rendered as an image, and never slanted. */
    public static boolean isKoreanOrKanaText(String text) {
        return isKoreanText(text) || isKanaText(text);
    }

    public static boolean isGraphicsMode() {
        return graphicsMode;
    }

    public static boolean useImageData() {
        return graphicsMode;
    }

    public static void setGraphicsMode(boolean on) {
        graphicsMode = on;
    }

    // ---- widths ----

    private static boolean isFullWidth(char c) {
        return c >= 0x1100 && !(c >= 0x0E00 && c <= 0x0E7F) && !(c >= 0xFF61 && c <= 0xFFDC);
    }

    /** Width in half-width character cells; full-width characters count two. */
    public static int textLength(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            n += isFullWidth(text.charAt(i)) ? 2 : 1;
        }
        return n;
    }

    /** The cells of a line; with scale 2 (double-width font) each cell counts twice. */
    public static int measureText(String text, int scale) {
        return textLength(text) * (scale == 2 ? 2 : 1);
    }

    /** Dots across paper of this width in millimetres (58 mm gives 384 printable dots). */
    public static int widthToDots(int mm) {
        return mm == 58 ? 384 : mm == 80 ? 576 : mm * DOTS_PER_MM;
    }

    public static int mmToPixel(int mm) {
        return widthToDots(mm);
    }

    /** Half-width characters a line holds: 32 on 58 mm paper, 48 on 80 mm. */
    public static int lineCapacity(int paperWidth) {
        return widthToDots(paperWidth) / CELL_DOTS;
    }

    public static int getCharCount(int paperWidth) {
        return lineCapacity(paperWidth);
    }

    public static int toCharWidth(int paperWidth) {
        return lineCapacity(paperWidth);
    }

    /**
     * Appends one row of a table: each cell padded to its column's width (in cells) and aligned
     * (0 left, 1 centre, 2 right); a cell too long for its column goes on lines of its own.
     */
    public static void addRow(PrintContent.Builder builder, int[] widths, int[] aligns, String[] cells, int fontSize) {
        List<String> lines = new ArrayList<>();
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < cells.length && i < widths.length; i++) {
            String cell = cells[i] == null ? "" : cells[i];
            int len = textLength(cell);
            if (len > widths[i]) {
                lines.add(cell);
                cell = "";
                len = 0;
            }
            int pad = widths[i] - len;
            int align = i < aligns.length ? aligns[i] : 0;
            int left = align == 2 ? pad : align == 1 ? pad / 2 : 0;
            row.append(spaces(left)).append(cell).append(spaces(pad - left));
        }
        for (String line : lines) {
            builder.appendSizedText(line, fontSize);
        }
        builder.appendSizedText(row.toString(), fontSize);
    }

    private static String spaces(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    // ---- bytes and bitmaps ----

    public static byte[] toBytes(String text, String charset) {
        return text.getBytes(Charset.forName(charset));
    }

    public static byte[] encode(String text, String charset) {
        return text.getBytes(Charset.forName(charset));
    }

    /** A pixel prints when it is opaque and darker than mid grey. */
    public static boolean isDark(int color) {
        int lum = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return Color.alpha(color) > 127 && lum < 128;
    }

    /** The line drawn in black on white across the paper; large text doubles the font. */
    public static Bitmap renderBitmap(String text, boolean large, boolean wide, int paperWidth) {
        int width = widthToDots(paperWidth);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(large ? 48 : 24);
        if (wide) {
            paint.setTextScaleX(2f);
        }
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int height = Math.max(1, fm.descent - fm.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(text, 0, -fm.ascent, paint);
        return bitmap;
    }

    public static Bitmap renderGraphicsBitmap(String text, boolean large, boolean wide, int paperWidth) {
        return renderBitmap(text, large, wide, paperWidth);
    }

    public static Bitmap renderImageData(String text, boolean large, boolean wide, int paperWidth) {
        return renderBitmap(text, large, wide, paperWidth);
    }

    /** A black-and-white copy of the bitmap. */
    public static Bitmap convertBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            px[i] = isDark(px[i]) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * A content made only of the ESC/POS buzzer command (ESC B n t, raw bytes), which cloud
     * printers can't take: they beep through their own "voice" setting instead.
     */
    public static boolean isBeepContent(PrintContent content) {
        if (content == null || content.getItems().isEmpty()) {
            return false;
        }
        for (PrintContent.Item item : content.getItems()) {
            if (item.getKind() != 0 || !(item.payload instanceof byte[])) {
                return false;
            }
            byte[] b = (byte[]) item.payload;
            if (b.length < 2 || b[0] != 0x1B || b[1] != 'B') {
                return false;
            }
        }
        return true;
    }
}
