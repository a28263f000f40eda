/*
 * Turns one print item into ESC/POS bytes, either as encoded characters or as a rendered image of
 * the text. encodeTextOrImage picks the path from ThreadUtil checks on the item text and the whole
 * content. encodeBitmap renders the text and sends it as image data, a raster bitmap or a bit
 * image, depending on ThreadUtil.useImageData and whether the printer config supports raster.
 * encodeText sends initialize, bold, character mode and alignment commands, then the text bytes in
 * a charset chosen by the item flags. Both paths read the inherited paperWidth, for rendering and
 * for line capacity.
 */
package com.ixsalia.print.model.encode;

import android.graphics.Bitmap;
import android.text.Layout;

import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.EscPosCommands;
import com.ixsalia.print.util.ByteArrayBuilder;
import com.ixsalia.print.util.ThreadUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class EscPosTextEncoder extends EscPosEncoder
{
    public EscPosTextEncoder() { }

    // Text that matches any of the image checks is printed as a rendered image instead of encoded characters
    @Override
    public byte[] encodeTextOrImage(final PrinterConfig ConfigUtils, final PrintContent.Item item,final PrintContent PrintContent)
    {
        final String text = item.getText();

        if (ThreadUtil.needsImageRendering(text,PrintContent)||
                ThreadUtil.needsTextImageRendering(text) ||
                ThreadUtil.needsContentImageRendering(text,PrintContent) ||
                ThreadUtil.isKoreanOrKanaText(text))
        {
            return encodeBitmap(ConfigUtils, item);
        }
        else
        {
            return encodeText(ConfigUtils, item);
        }
    }

    @Override
    protected byte[] encodeBitmap(final PrinterConfig ConfigUtils, final PrintContent.Item item)
    {
        ByteArrayBuilder data = new ByteArrayBuilder(0);

        final String text = item.getText();
        // m is the ESC/POS alignment byte: 0 left, 1 centre, 2 opposite; any other alignment keeps
        // 0.
        int m=0;
        switch (item.getAlignment()) {
            case ALIGN_NORMAL:
                m = 0x00;
                break;
            case ALIGN_OPPOSITE:
                m = 0x02;
                break;
            case ALIGN_CENTER:
                m = 0x01;
                break;
        }
        // With image data the alignment byte goes into the image command itself and no separate
        // align command is sent.
        if(ThreadUtil.useImageData())
        {
            // Italic is dropped whenever isKoreanOrKanaText matches, even if the item asks for it;
            // the bitmap path below does the same.
            data.append(EscPosCommands.imageData(ThreadUtil.renderImageData(text,(item.isItalic()&&!ThreadUtil.isKoreanOrKanaText(text)), item.isUnderline(), paperWidth),paperWidth,m));
        }else{
            Bitmap bitmap = ThreadUtil.renderBitmap(text, item.isItalic()&&!ThreadUtil.isKoreanOrKanaText(text), item.isUnderline(), paperWidth);
            // The raster command takes no alignment, so a separate align command is sent before
            // it; the bit image command takes m directly.
            if (ConfigUtils.isSupportRaster())
            {

                data.append(EscPosCommands.align((byte) m));
                data.append(EscPosCommands.rasterBitmap(bitmap, paperWidth));
            }
            else
            {
                data.append(EscPosCommands.bitImage(bitmap, paperWidth, m));
            }
        }
        return data.toByteArray();
    }

    @Override
    public byte[] encodeText(final PrinterConfig ConfigUtils, final PrintContent.Item Item)
    {
        ByteArrayBuilder data = new ByteArrayBuilder(0);

        // Initialize comes first so modes left by an earlier item are reset, and every setting
        // below is then sent explicitly.
        data.append(EscPosCommands.initialize());

        if (Item.isBold())
        {
            data.append(EscPosCommands.bold((byte) 0x01));
        }
        else
        {
            data.append(EscPosCommands.bold((byte) 0x00));
        }

        data.append(EscPosCommands.characterMode((byte) 0x00));
        // The mode byte combines underline 0x01 and italic 0x10, so an item with both gets 0x11.
        if (Item.isUnderline() && Item.isItalic())
        {
            data.append(EscPosCommands.characterMode((byte) 0x11));
        }
        else if (Item.isUnderline() && !Item.isItalic())
        {
            data.append(EscPosCommands.characterMode((byte) 0x01));
        }
        else if (!Item.isUnderline() && Item.isItalic())
        {
            data.append(EscPosCommands.characterMode((byte) 0x10));
        }
        else
        {
            data.append(EscPosCommands.characterMode((byte) 0x00));
        }

        Layout.Alignment alignment = Item.getAlignment();
        // compareTo returning 0 means the same constant; an alignment matching none of the three
        // sends no align command and keeps the default after initialize.
        if (alignment.compareTo(Layout.Alignment.ALIGN_NORMAL) == 0)
        {
            data.append(EscPosCommands.align((byte) 0x00));
        }
        else if (alignment.compareTo(Layout.Alignment.ALIGN_OPPOSITE) == 0)
        {
            data.append(EscPosCommands.align((byte) 0x02));
        }
        else if (alignment.compareTo(Layout.Alignment.ALIGN_CENTER) == 0)
        {
            data.append(EscPosCommands.align((byte) 0x01));
        }

        try
        {
            String text = Item.getText();

            // Wide is checked first, so an item that is both wide and centred gets cp864 text.
            // Each code-table branch wraps the bytes as begin, select start table from config,
            // text, select end table, end.
            if(Item.isWide())
            {
                data.append(EscPosCommands.beginCodeTableText());
                data.append(EscPosCommands.codeTable( (byte) ConfigUtils.getArabicStartCodeTable()));
                data.append(text.getBytes(Charset.forName("cp864")));
                data.append(EscPosCommands.codeTable((byte) ConfigUtils.getArabicEndCodeTable()));
                data.append(EscPosCommands.endCodeTableText());
            }
            else if(Item.isCentered())
            {
                data.append(EscPosCommands.beginCodeTableText());
                data.append(EscPosCommands.codeTable( (byte) ConfigUtils.getThaiStartCodeTable()));
                data.append(text.getBytes(Charset.forName("cp874")));
                data.append(EscPosCommands.codeTable((byte) ConfigUtils.getThaiEndCodeTable()));
                data.append(EscPosCommands.endCodeTableText());
            }
            else
            {
                // Only this string-named getBytes throws the checked UnsupportedEncodingException
                // caught below.
                data.append(text.getBytes("GB2312"));
            }

            // A line feed is appended only when the measured value for the text, with italic
            // passed as 2, differs from the line capacity for paperWidth; when they are equal, no
            // feed is added.
            final int numbersPerLine = ThreadUtil.measureText(text,  Item.isItalic() ? 2 : 0);
            final int codePage = ThreadUtil.lineCapacity(paperWidth);
            if (numbersPerLine != codePage)
            {
                data.append(EscPosCommands.lineFeed());
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // Callers get null rather than a partial command buffer when the GB2312 encoding is
            // unavailable.
            return null;
        }

        return data.toByteArray();
    }
}
