/*
 * Turns a print template and its rendered bitmap into a byte stream of TSPL printer commands.
 * Label size and gap come from the template and persist in the instance. The bitmap is turned 180
 * degrees when rotate is 1, and copies sets the print count. toBytesForPrinter picks between two
 * command sequences by printer type: type 0 or a missing config or printer gets buildCommandBytes,
 * and any other type gets buildTsplBytes.
 */
package com.ixsalia.template;

import android.graphics.Bitmap;

import com.ixsalia.print.PrinterUsageConfig;
import com.ixsalia.print.model.TsplCommands;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.util.ByteArrayBuilder;
import com.ixsalia.print.util.ThreadUtil;

import java.io.UnsupportedEncodingException;

public class LabelCommandBuilder {

    /**
     * Every text command in both sequences is encoded with this charset.
     */
    private static String charsetName = "GB18030";
    /**
     * These defaults apply until a template supplies a nonzero size.
     */
    private int labelWidth = 40;
    private int labelHeight = 30;
    private int gapHeight;
    public int rotate = 1;//是否旋转180度 默认选中

    public int copies = 1;

    public LabelCommandBuilder(final PrintListener printListener) {
    }

    /**
     * A zero template dimension keeps the current field rather than restoring the default, so an
     * instance reused for a zero-size template prints at the previous template's size; gapType
     * must be non-null.
     */
    private void applySize(PrintTemplate tagTemplate) {
        //计算标签所需长和宽
        if (tagTemplate.sizeWidth != 0) this.labelWidth = tagTemplate.sizeWidth;
        if (tagTemplate.sizeHigh != 0) this.labelHeight = tagTemplate.sizeHigh;
        this.gapHeight = tagTemplate.gapType.gapHeight;
    }

    public byte[] buildTsplBytes(PrintTemplate tagTemplate, Bitmap bitmap) {

        applySize(tagTemplate);

        ByteArrayBuilder builder = new ByteArrayBuilder(4096);
        try {
            // The buffer is cleared twice before setup; on any exception the bytes appended so far
            // are still returned.
            builder.append(ThreadUtil.encode(TsplCommands.clearBuffer(), charsetName));
            builder.append(ThreadUtil.encode(TsplCommands.clearBuffer(), charsetName));

            appendGapCommands(tagTemplate, builder);

            builder.append(ThreadUtil.encode(TsplCommands.direction(0), charsetName));
            if (rotate == 1) {
                bitmap = BitmapRotator.rotate(bitmap, 180.0F);
            }

            if (bitmap != null) {
                builder.append(TsplCommands.bitmap(0, 0, 0, bitmap));
                // A line break ends the bitmap command before PRINT.
                builder.append("\r\n".getBytes());
            }
            // The PRINT line is formatted here with copies as its second argument, while
            // buildCommandBytes gets it from TsplCommands.print.
            builder.append(ThreadUtil.encode(String.format("PRINT %d,%d\r\n", 1, copies), charsetName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toByteArray();
    }

    public byte[] toBytesForPrinter(PrintTemplate template, Bitmap bitmap, PrinterUsageConfig usageConfig) {
        if (usageConfig == null || usageConfig.getPrinter() == null)
            return buildCommandBytes(template, bitmap);
        if (usageConfig.getPrinter().getPrintType() == 0) {
            return buildCommandBytes(template, bitmap);
        } else {
            return buildTsplBytes(template, bitmap);
        }
    }

    public byte[] toBytesForPrinter(PrintTemplate template, Bitmap bitmap, PrinterConfig printerConfig) {
        if (printerConfig == null)
            return buildCommandBytes(template, bitmap);
        if (printerConfig.getPrintType() == 0) {
            return buildCommandBytes(template, bitmap);
        } else {
            return buildTsplBytes(template, bitmap);
        }
    }

    private void appendGapCommands(final PrintTemplate tagTemplate, final ByteArrayBuilder builder) {

        // paperType 0 sends the size and a gap of gapHeight, 1 sends a zero gap for continuous
        // paper, and 2 treats gapHeight as a black mark, so a 40 by 30 label with gapHeight 2
        // sends a size of 40 by 28 and BLINE 2 mm,0 mm; any other value adds neither size nor gap.
        switch (tagTemplate.gapType.paperType) {

            case 0://间隙标签的
                builder.append(ThreadUtil.encode(TsplCommands.size(labelWidth, labelHeight), charsetName));
                builder.append(ThreadUtil.encode(TsplCommands.gap(gapHeight, 0), charsetName));
                break;
            case 1:// 连续打印标签
                builder.append(ThreadUtil.encode(TsplCommands.size(labelWidth, labelHeight), charsetName));
                builder.append(ThreadUtil.encode(TsplCommands.gap(0, 0), charsetName));
                break;
            case 2://有黑线标签的
                builder.append(ThreadUtil.encode(TsplCommands.size(labelWidth, labelHeight - gapHeight), charsetName));
                builder.append(ThreadUtil.encode(String.format("BLINE %d mm,0 mm\r\n", gapHeight), charsetName));
                break;
        }
    }

    /**
     * Unlike buildTsplBytes, this starts with a reset, clears the buffer after size, gap and
     * direction, sends no line break after the bitmap, and catches only
     * UnsupportedEncodingException.
     */
    public byte[] buildCommandBytes(PrintTemplate tagTemplate, Bitmap bitmap) {
        applySize(tagTemplate);
        ByteArrayBuilder builder = new ByteArrayBuilder(4096);
        try {
            builder.append(TsplCommands.reset().getBytes(charsetName));
            appendGapCommands(tagTemplate, builder);
            builder.append(ThreadUtil.encode(TsplCommands.direction(0), charsetName));
            builder.append(ThreadUtil.encode(TsplCommands.clearBuffer(), charsetName));
            if (rotate == 1) {
                bitmap = BitmapRotator.rotate(bitmap, 180.0F);
            }
            if (bitmap != null) {
                builder.append(TsplCommands.bitmap(0, 0, 0, bitmap));
            }
            builder.append(ThreadUtil.encode(TsplCommands.print(1, copies), charsetName));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return builder.toByteArray();
    }

    public interface PrintListener {
    }

}
