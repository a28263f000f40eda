/*
 * Turns PrintContent into printer command bytes built with EscPosCommands. format first resolves
 * the paper width into the paperWidth field, then writes the init bytes, the encoded items
 * repeated once per copy, and the trailing bytes from encodeEmpty. encodeItems dispatches each
 * item by kind to an overridable hook; text goes either to a character-set encoding or, when
 * ThreadUtil's checks match, to a rendered bitmap. The image paths read paperWidth, so calling
 * them outside format uses the width that the last format call resolved, or 58 before any call.
 */
package com.ixsalia.print.model.encode;

import android.graphics.Bitmap;
import android.text.Layout;
import android.util.Log;

import com.ixsalia.print.model.EscPosCommands;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintFormatter;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.util.ByteArrayBuilder;
import com.ixsalia.print.util.ThreadUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import okio.Buffer;

public class EscPosEncoder implements PrintFormatter {
    /**
     * Rewritten by every format call through resolveWidth, so one instance holds the width of the
     * job it formatted last.
     */
    protected int paperWidth = 58;

    @Override
    public byte[] format(PrintContent content, PrinterConfig config) {
        resolveWidth(content, config);
        Buffer result = new Buffer();
        result.write(encodeInit(config, content));
        // With zero copies only the init bytes and the trailing bytes are written.
        Buffer bytes = encodeRepeated(config, content, content.getCopies());
        result.write(bytes, bytes.size());
        result.write(encodeEmpty(config, content));
        return result.readByteArray();
    }

    /**
     * Picks the width by priority: a nonzero content indent first, then a nonzero config width,
     * else 58. Example: indent 0 with config width 80 gives 80, while indent 48 gives 48 whatever
     * the config says.
     */
    protected void resolveWidth(PrintContent content, PrinterConfig config) {
        if (content.getIndent() != 0) {
            paperWidth = content.getIndent();
        } else if (config.getWidth() != 0) {
            paperWidth = config.getWidth();
        } else {
            paperWidth = 58;
        }
    }

    /**
     * Encodes the items once, in order. A bitmap item with no usable image adds nothing because
     * encodeImage returns null. An item of kind 0 that reaches the last branch is written as its
     * raw payload, which must then be a byte array or the cast fails.
     */
    public Buffer encodeItems(
            PrinterConfig config,
            PrintContent content) {
        Buffer result = new Buffer();
        for (PrintContent.Item item : content.getItems()) {
            if (item.isBitmap()) {
                byte[] image = encodeImage(config, item);
                if (image != null) {
                    result.write(image);
                }
            } else if (item.isLine()) {
                result.write(encodeEndMargin(config));
            } else if (item.isDivider()) {
                result.write(encodeLineFeed(config));
            } else if (item.isQrCode()) {
                result.write(encodeLineSpacing(config));
            } else if (item.isPicture()) {
                result.write(encodeBarcode(config, item));
            } else{
                if (item.getKind() == 0) {
                    result.write((byte[]) item.payload);
                } else {
                    result.write(encodeTextOrImage(config, item, content));
                }
            }
        }
        return result;
    }

    public byte[] encodeInit(PrinterConfig config, PrintContent content) {
        return EscPosCommands.init();
    }

    public byte[] encodeEndMargin(PrinterConfig config) {
        return EscPosCommands.command((byte) 0, (byte) 50, (byte) 44);
    }

    public byte[] encodeBarcode(PrinterConfig config, PrintContent.Item item) {
        return EscPosCommands.barcode(item.getText());
    }

    /**
     * Encodes the items only once and copies that buffer count times; copyTo leaves the source
     * buffer intact, so each pass copies the same bytes. A count of zero or below gives an empty
     * buffer.
     */
    public Buffer encodeRepeated(
            PrinterConfig config,
            PrintContent content,
            int count) {
        Buffer result = new Buffer();
        Buffer items = encodeItems(config, content);
        for (int i = 0; i < count; i++) {
            items.copyTo(result, 0, items.size());
        }
        return result;
    }

    /**
     * The four checks run left to right and stop at the first match; any match sends the text to
     * encodeBitmap, and no match sends it to encodeText.
     */
    public byte[] encodeTextOrImage(PrinterConfig config, PrintContent.Item item,
                                    PrintContent printContent) {
        String text = item.getText();
        Log.d("PrinterInfo", text);
        if (ThreadUtil.matchesImageRule(text, printContent)
                || ThreadUtil.isKoreanText(text)
                || ThreadUtil.matchesBitmapRule(text, printContent)
                || ThreadUtil.isKanaText(text)) {
            Log.d("PrinterInfoBitmap", text);
            return encodeBitmap(config, item);
        } else {
            Log.d("PrinterInfoText", text);
            return encodeText(config, item);
        }
    }

    /**
     * Builds one text line: bold on or off, a style reset, the underline and italic style, then
     * alignment and the text in one of three encodings, ending with a newline. Bold and style are
     * written for every item rather than left to earlier items.
     */
    protected byte[] encodeText(
            PrinterConfig config,
            PrintContent.Item item) {
        int aligment = 0;
        ByteArrayBuilder builder = new ByteArrayBuilder(0);
        if (item.isBold()) {
            builder.append(EscPosCommands.bold((byte) 1));
        } else {
            builder.append(EscPosCommands.bold((byte) 0));
        }
        builder.append(EscPosCommands.style((byte) 0));
        // Underline is 1 and italic is 16, so both together give 17.
        if (item.isUnderline() && item.isItalic()) {
            builder.append(EscPosCommands.style((byte) 17));
        } else if (item.isUnderline() && !item.isItalic()) {
            builder.append(EscPosCommands.style((byte) 1));
        } else if (!item.isUnderline() && item.isItalic()) {
            builder.append(EscPosCommands.style((byte) 16));
        } else {
            builder.append(EscPosCommands.style((byte) 0));
        }

        Layout.Alignment alignment = item.getAlignment();
        // ALIGN_NORMAL maps to 0, ALIGN_CENTER to 1 and ALIGN_OPPOSITE to 2; a null alignment
        // throws NullPointerException at this switch.
        switch (alignment) {
            case ALIGN_NORMAL:
                aligment = 0;
                break;
            case ALIGN_OPPOSITE:
                aligment = 2;
                break;
            case ALIGN_CENTER:
                aligment = 1;
                break;
        }
        try {
            String text = item.getText();
            // Wide items become cp864 and centered items cp874, each wrapped between the config's
            // start and end code tables and followed by resetCodeTable; the centered branch sends
            // no alignment command. Other text is GB18030.
            if (item.isWide()) {
                builder.append(EscPosCommands.alignment((byte) aligment));
                builder.append(EscPosCommands.selectCodePage());
                builder.append(EscPosCommands.codeTable((byte) config.getArabicStartCodeTable()));
                builder.append(text.getBytes(Charset.forName("cp864")));
                builder.append(EscPosCommands.codeTable((byte) config.getArabicEndCodeTable()));
                builder.append(EscPosCommands.resetCodeTable());
            } else if (item.isCentered()) {
                builder.append(EscPosCommands.selectCodePage());
                builder.append(EscPosCommands.codeTable((byte) config.getThaiStartCodeTable()));
                builder.append(text.getBytes(Charset.forName("cp874")));
                builder.append(EscPosCommands.codeTable((byte) config.getThaiEndCodeTable()));
                builder.append(EscPosCommands.resetCodeTable());
            } else {
                builder.append(EscPosCommands.alignment((byte) aligment));
                builder.append(text.getBytes("GB18030"));
            }
            builder.append(EscPosCommands.newline());
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return builder.toByteArray();
    }

    /**
     * Renders the text as an image at paperWidth, asking for italic only when the text is not
     * kana. In graphics mode the bitmap goes through alignedBitmap; otherwise the raster flag
     * decides whether alignment is its own command or an argument to rasterImage.
     */
    protected byte[] encodeBitmap(
            PrinterConfig config,
            PrintContent.Item item) {
        ByteArrayBuilder builder = new ByteArrayBuilder(0);
        String text = item.getText();
        Layout.Alignment alignment = item.getAlignment();
        int alignedMode = 0;
        switch (alignment) {
            case ALIGN_CENTER:
                alignedMode = 1;
                break;
            case ALIGN_OPPOSITE:
                alignedMode = 2;
                break;
            case ALIGN_NORMAL:
                alignedMode = 0;
                break;
        }

        if (ThreadUtil.isGraphicsMode()) {
            byte[] alignedBitmap = EscPosCommands.alignedBitmap(
                    ThreadUtil.renderGraphicsBitmap(
                            text,
                            (item.isItalic() && !ThreadUtil.isKanaText(text)),
                            item.isUnderline(),
                            paperWidth),
                    paperWidth,
                    alignedMode
            );
            builder.append(alignedBitmap);
        } else {
            Bitmap bitmap = ThreadUtil.renderBitmap(
                    text,
                    (item.isItalic() && !ThreadUtil.isKanaText(text)),
                    item.isUnderline(),
                    paperWidth);
            if (config.isSupportRaster()) {
                builder.append(
                        EscPosCommands.alignment(
                                (byte) alignedMode
                        ));
                byte[] bytes = EscPosCommands.rasterImage(bitmap, paperWidth);
                builder.append(bytes);
            } else {
                builder.append(
                        EscPosCommands.rasterImage(
                                bitmap,
                                paperWidth,
                                alignedMode
                        )
                );
            }
        }
        return builder.toByteArray();
    }

    public byte[] encodeLineFeed(PrinterConfig config) {
        return EscPosCommands.feed((byte) 1);
    }

    /**
     * Hook for bytes after all copies, empty here; encodeInit is the matching hook before them.
     */
    public byte[] encodeEmpty(PrinterConfig config, PrintContent printContent) {
        return new byte[]{};
    }

    public byte[] encodeLineSpacing(PrinterConfig config) {
        return EscPosCommands.lineSpacing(1, 1);
    }

    /**
     * Returns null for a non-bitmap item or a missing bitmap, which encodeItems skips. An
     * alignment matching none of the three keeps 0. Without raster support it writes init and a
     * newline first and passes the alignment into rasterImage.
     */
    public byte[] encodeImage(PrinterConfig config, PrintContent.Item item) {
        if (!item.isBitmap()) {
            return null;
        }
        Bitmap bitmap = item.getBitmap();
        if (bitmap == null) {
            return null;
        }
        int aligment = 0;
        ByteArrayBuilder builder = new ByteArrayBuilder(0);

        Layout.Alignment alignment = item.getAlignment();
        if (alignment.compareTo(Layout.Alignment.ALIGN_NORMAL) == 0) {
            aligment = 0;
        } else if (alignment.compareTo(Layout.Alignment.ALIGN_OPPOSITE) == 0) {
            aligment = 2;
        } else if (alignment.compareTo(Layout.Alignment.ALIGN_CENTER) == 0) {
            aligment = 1;
        }
        if (config.isSupportRaster()) {
            builder.append(
                    EscPosCommands.alignment(
                            (byte) aligment
                    ));
            byte[] bytes = EscPosCommands.rasterImage(bitmap, paperWidth);
            builder.append(bytes);
        } else {
            builder.append(
                    EscPosCommands.init()
            );
            builder.append(EscPosCommands.newline());

            builder.append(
                    EscPosCommands.rasterImage(
                            bitmap,
                            paperWidth,
                            aligment
                    )
            );
        }
        return builder.toByteArray();
    }
}
