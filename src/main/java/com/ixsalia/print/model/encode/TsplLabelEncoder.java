/*
 * Builds a TSPL label job as one byte array. format first sets the label size, mode and reverse
 * flag in instance fields from the content or the printer config. It then writes the header, size,
 * gap, mode and begin-drawing commands and walks the items twice. A pass with a null builder
 * totals their heights, and a second pass appends text, barcode, bitmap and line commands while a
 * y offset grows from a top margin that centres the items vertically. The draw helpers share a
 * rule: a null builder means measure only, and the return value is the height the item takes.
 * Commands are encoded in GB18030.
 */
package com.ixsalia.print.model.encode;

import android.graphics.Bitmap;
import android.util.Log;

import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintFormatter;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.TsplCommands;
import com.ixsalia.print.util.ByteArrayBuilder;
import com.ixsalia.print.util.ThreadUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TsplLabelEncoder implements PrintFormatter
{
    // Default label size, used when neither the content nor the printer sets one
    private int paperWidth = 40;
    private int paperHeight = 30;
    /**
     * mode and reverse are overwritten on every format call, from the wrap and trailing-feed
     * flags, and passed to the mode command.
     */
    private int mode = 1;
    private int reverse = 0;

    /**
     * Static, so every instance encodes command strings and the debug log in the same charset.
     */
    private static String charset = "GB18030";

    /**
     * Appends the text command when a builder is given and returns the height the text takes.
     */
    private int drawText(final PrintContent.Item Item, final int customerDisplayItem, final ByteArrayBuilder bitmapByNothing, final int length, final int height)
    {
        String text = Item.payload.toString();
        int x;
        // The parameter named height receives paperWidth from format, so this is the label width
        // used for alignment.
        final int labelCodeWidth = ThreadUtil.widthToDots(height);
        // Estimated at 12 per textLength unit; italic doubles it to match the x magnification of 2
        // below. For example, a textLength of 5 gives 60, or 120 italic; centred on a width of 320
        // that gives x = (320 - 120) / 2 = 100.
        final int width = 12 * ThreadUtil.textLength(text);

        final int realWidth = Item.isItalic() ? 2 * width : width;

        int indent = 10;
        switch (Item.getAlignment())
        {
            case ALIGN_OPPOSITE:
                x = labelCodeWidth - realWidth;
                break;
            case ALIGN_CENTER:
                x = (labelCodeWidth - realWidth) / 2;
                break;
            default:
                x = indent;
                break;
        }

        int dx;
        int yLen;

        // Underline doubles both the y magnification and the returned height, so the next item is
        // placed 50 instead of 25 below.
        if (Item.isUnderline())
        {
            dx = 2;
            yLen = 50;
        }
        else
        {
            dx = 1;
            yLen = 25;
        }


        // The parameter named length carries the running y offset from format.
        final String yCmd = TsplCommands.text(x,//x
                length,//y
                "TSS24.BF2",
                0,//旋转角
                (Item.isItalic()) ? 2 : 1,//x放大倍数
                dx,//y放大倍数
                text);
        if (null != bitmapByNothing)
        {
            bitmapByNothing.append(ThreadUtil.toBytes(yCmd,charset));
        }

        return yLen;
    }

    @Override
    public byte[] format(final PrintContent PrintContent, final PrinterConfig ConfigUtils)
    {
        // This must run before the size and mode commands are built, since they read the fields it
        // sets.
        updateWidthAndHeight(PrintContent, ConfigUtils);

        final ByteArrayBuilder data = new ByteArrayBuilder(4 * 1024);//初始化builder的长度
        try
        {
            data.append(TsplCommands.header().getBytes(charset));
            data.append(ThreadUtil.toBytes(TsplCommands.size(paperWidth, paperHeight), charset));
            data.append(ThreadUtil.toBytes(TsplCommands.gap(2, 0), charset));
            data.append(ThreadUtil.toBytes(TsplCommands.mode(mode, reverse), charset));
            data.append(ThreadUtil.toBytes(TsplCommands.beginDrawing(), charset));

            boolean isTextExist = false;
            int textHeight = 0;
            final int itemSize = PrintContent.getItems().size();
            // First pass only measures the total height of the printable items
            for (int i = 0; i < itemSize; i++)
            {
                PrintContent.Item item = PrintContent.getItems().get(i);
                if (item.isBitmap())
                {
                    // Each helper is called with a null builder here, so it only returns a height
                    // and appends nothing.
                    textHeight += drawBitmap(item, i, null, 0, this.paperWidth);
                }
                else if (item.isLine())
                {

                }
                // Wide and centred items are measured like the others, as the second pass draws them.
                else if (item.isBarcode())
                {
                    textHeight += drawBarcode(item, i, null, 0, this.paperWidth);
                }
                else
                {
                    textHeight += drawText(item, i, null, 0, this.paperWidth);
                }
            }

            //是否需要调整topHeight,用于定位
            int topHeight = 0;
            final int PSP_8 = 8;
            // 8 scales paperHeight to the units the item heights use. For example, height 30 gives
            // 240; with 100 of items, topHeight is (240 - 100) / 2 = 70. Content taller than the
            // label starts at 0.
            if (textHeight < this.paperHeight * PSP_8)
            {
                topHeight = (this.paperHeight * PSP_8 - textHeight) / 2;
            }

            for (int i = 0; i < itemSize; i++)
            {
                final int customerDisplayItem = i;
                PrintContent.Item Item = PrintContent.getItems().get(i);
                if (Item.isBitmap())
                {
                    topHeight += drawBitmap(Item, customerDisplayItem, data, topHeight, this.paperWidth);
                }
                else if (Item.isLine())
                {
                    // Lines are drawn at fixed coordinates and do not advance topHeight.
                    data.append(TsplCommands.line(0, 50, 44));
                }
                else if (Item.isBarcode())
                {
                    topHeight += drawBarcode(Item, customerDisplayItem, data, topHeight, this.paperWidth);
                    isTextExist = true;
                }
                else
                {
                    topHeight += drawText(Item, customerDisplayItem, data, topHeight, this.paperWidth);
                    isTextExist = true;
                }
            }

            // The print command is added only when a text or barcode item was drawn; a label of
            // bitmaps and lines alone gets none.
            if (isTextExist)
            {
                data.append(ThreadUtil.toBytes(TsplCommands.print(1, PrintContent.getCopies()), charset));
            }
        }
        catch (final UnsupportedEncodingException e)
        {
            // On an encoding failure the commands appended so far are still returned.
            e.printStackTrace();
        }

        try
        {
            // Decodes the whole buffer, including any bitmap bytes, as text for the debug log.
            Log.d("tag", new String(data.toByteArray(),charset));
        }catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return data.toByteArray();
    }

    private void updateWidthAndHeight(final PrintContent content, final PrinterConfig config)
    {
        // ----------------设置宽度 开始----------------

        if (content.getIndent() != 0)
        {
            // Zero means unset for each source; the content value wins over the config value. When
            // both are zero the field keeps its value from the last call, or 40 and 30 on first
            // use.
            paperWidth = content.getIndent();
        }
        else if (config.getWidth() != 0)
        {
            paperWidth = config.getWidth();
        }

        // ----------------设置高度 开始----------------

        if (content.getMargin() != 0)
        {
            paperHeight = content.getMargin();
        }
        else if(config.getHeight() != 0)
        {
            paperHeight = config.getHeight();
        }

        // ----------------设置模式 开始----------------

        if (!content.isWrapEnabled())
        {
            // Wrap disabled selects mode 0, otherwise 1.
            mode = 0;
        }
        else{
            mode = 1;
        }

        if (!content.isTrailingFeed())
        {
            // reverse is 1 only when no trailing feed is requested.
            reverse = 1;
        }
        else
        {
            reverse = 0;
        }
    }

    private int drawBitmap(PrintContent.Item item, int i, ByteArrayBuilder bitmapByNothing, int x, int height)
    {
        Bitmap bitmap = item.getBitmap();
        // A missing bitmap adds no command and takes no height.
        if (bitmap == null)
        {
            return 0;
        }
        if (bitmapByNothing != null)
        {
            int indent = 10;
            // The parameter named height receives paperWidth, as in drawText.
            int thermalWidth = ThreadUtil.widthToDots(height);
            int left = indent;
            switch (item.getAlignment())
            {
                case ALIGN_OPPOSITE:
                    left = thermalWidth - bitmap.getWidth();
                    break;
                case ALIGN_CENTER:
                    left = (thermalWidth - bitmap.getWidth()) / 2;
                    break;
                default:
                    break;
            }
            // The parameter named x carries the running y offset and is passed as the second
            // coordinate.
            bitmapByNothing.append(TsplCommands.bitmap(left, x, 0, bitmap));
        }
        // The pixel height is returned in both passes, so measuring and drawing advance by the
        // same amount.
        return bitmap.getHeight();
    }

    // The payload is JSON with "barcode" and "type", and optionally "height", "narrow" and "wide"
    private int drawBarcode(final PrintContent.Item Item, final int checkProgress, final ByteArrayBuilder bitmapByNothing, int x, final int height)
    {
        String customerDisplayItem = Item.payload.toString();

        try
        {
            String text;
            String type;
            int barcodeHeight = 80;
            int barcodeStandardNarrow = 2;
            int barcodeStandardWide = 4;

            JSONObject jsonObject = new JSONObject(customerDisplayItem);
            // getString throws JSONException when barcode or type is missing; the catch below then
            // returns 0 and appends nothing.
            text = jsonObject.getString("barcode");
            type = jsonObject.getString("type");
            // When a key is present but not numeric, optInt falls back to the same default.
            if (jsonObject.has("height"))
            {
                barcodeHeight = jsonObject.optInt("height", 80);
            }
            if (jsonObject.has("narrow"))
            {
                barcodeStandardNarrow = jsonObject.optInt("narrow", 2);
            }
            if (jsonObject.has("wide"))
            {
                barcodeStandardWide = jsonObject.optInt("wide", 4);
            }

            final int labelCodeWidth = ThreadUtil.widthToDots(height);
            // The estimate, not the real barcode width, drives alignment, so right and centre
            // placement are approximate.
            final int width = estimateBarcodeWidth(text, barcodeStandardNarrow);

            int indent = 10;
            int left;
            switch (Item.getAlignment())
            {
                case ALIGN_OPPOSITE:
                    left = labelCodeWidth - width;
                    break;
                case ALIGN_CENTER:
                    left = (labelCodeWidth - width) / 2;
                    break;
                default:
                    left = indent;
                    break;
            }

            // x here is the running y offset from format, passed as the second coordinate; the two
            // zeros follow the height argument.
            final String yCmd = TsplCommands.barcode(left,
                    x,
                    type,
                    barcodeHeight,
                    0,
                    0,
                    barcodeStandardNarrow,
                    barcodeStandardWide,
                    text);

            if (null != bitmapByNothing)
            {
                bitmapByNothing.append(ThreadUtil.toBytes(yCmd, charset));
            }

            // Only the bar height is returned; nothing is added for the printed text under the
            // bars.
            return barcodeHeight;
        }
        catch (final JSONException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    // Rough width of the barcode: digits count half, every switch between digits and other characters adds a block
    private int estimateBarcodeWidth(final String barcode, final int barcodeStandardNarrow)
    {
        int number = 0;
        // current is null until the first character, so the first character always opens a block.
        Boolean current = null;
        int blockCount = 0;
        for (int i = 0; i < barcode.length(); i++)
        {
            // newCurrent is true for a non-digit; number counts digits despite its name, and
            // otherNumber counts the rest.
            final Boolean newCurrent = !Character.isDigit(barcode.charAt(i));
            if (current == null || !current.equals(newCurrent))
            {
                current = newCurrent;
                blockCount++;
            }
            if (!newCurrent)
            {
                number++;
            }
        }
        final int otherNumber = barcode.length() - number;
        final int startStopBlockCount = 11;
        final int spaceCount = 13;
        final int blackWidthSets = 11;
        final int spaceWidthSets = 11;
        // For "AB12": 2 blocks, 2 digits, 2 others, width = 22 + 11 + 11 + 13 + 22 = 79. An empty
        // string gives 24.
        final double width = blackWidthSets * otherNumber + number * 5.5 + startStopBlockCount + spaceCount + blockCount * spaceWidthSets;
        // The cast binds to width before the multiplication, so the fraction is dropped first: 79
        // with narrow 2 gives 158.
        return (int) width * barcodeStandardNarrow;
    }
}
