/*
 * Renders a PrintContent as a Spannable preview of the printed page and maps style flags, paper
 * widths and card reader codes to font sizes and string resource ids. buildPreview walks the items
 * in order: text items become one sized and aligned line each, bitmap items become an image line,
 * and line, divider and QR code items add nothing. The font size of each text line comes from
 * getStyleMask and getFontSize through getFontSizeFor.
 */
package com.ixsalia.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.ixsalia.print.cardreader.CardUsage;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.util.device.DisplayUtil;

import java.util.ArrayList;

public class PrintTextBuilder {
    public static int getStyleMask (PrintContent.Item item) {
        boolean isUnderline = item.isUnderline ();
        boolean isItalic = item.isItalic ();
        // Bit 0 is underline and bit 1 is italic, so underline alone gives 1, italic alone 2, and
        // both 3.
        return isUnderline && isItalic ? 0x03 : (isUnderline ? 0x01 : (isItalic ? 0x02 : 0x00));
    }
    /**
     * Only mask 3 gets the larger size; masks 0 to 2 share one size. Widths other than 58 and 80
     * use the 58 sizes, and a device whose Build.MODEL is "Q10" gets smaller sizes. For example,
     * mask 3 on 80 mm paper returns 26, or 20 on a Q10. Any mask outside 0 to 3 returns 0.
     */
    public static int getFontSize (int styleMask, int paperWidth) {
        switch (styleMask)
        {
            case 0:
            case 1:
            case 2:
                if(paperWidth == 58) {
                    if (Build.MODEL.equals("Q10")) {
                        return 14;
                    }
                    return 18;
                } else if(paperWidth == 80) {
                    if (Build.MODEL.equals("Q10")) {
                        return 10;
                    }
                    return 13;
                } else {
                    if (Build.MODEL.equals("Q10")) {
                        return 14;
                    }
                    return 18;
                }
            case 3:
                if(paperWidth == 58) {
                    if (Build.MODEL.equals("Q10")) {
                        return 28;
                    }
                    return 36;
                } else if(paperWidth == 80) {
                    if (Build.MODEL.equals("Q10")) {
                        return 20;
                    }
                    return 26;
                } else {
                    if (Build.MODEL.equals("Q10")) {
                        return 28;
                    }
                    return 36;
                }
        }
        return 0;
    }
    public static int getFontSizeFor (PrintContent.Item item, int paperWidth) {
        return getFontSize (getStyleMask (item), paperWidth);
    }

    public static int getCardReaderTypeName (int type) {
        // only type 1 (USB) has its own name
        return type == 1 ? com.ixsalia.infrastructure.R.string.card_reader_type_usb : com.ixsalia.infrastructure.R.string.card_reader_type_unknown;
    }
    public static int getCardReaderUsageName (CardUsage usage) {
        // Codes other than 1 and 2 return 0 rather than a string resource id.
        switch (usage.getCode ()) {
            case 1: return com.ixsalia.infrastructure.R.string.card_reader_usage_ic;
            case 2: return com.ixsalia.infrastructure.R.string.card_reader_usage_magnetic;
        }
        return 0;
    }

    public static Spannable buildPreview (Context context, PrintContent content, int paperWidth) {
        ArrayList<PrintContent.Item> items = content.getItems ();
        SpannableStringBuilder sb = new SpannableStringBuilder ();

        // position always equals the builder's current length, so each span covers exactly the
        // text that was just appended.
        int position = 0;
        int newPosition;
        String text;

        for (PrintContent.Item item : items) {
            // Lines, dividers and QR codes enter this branch, but only bitmaps produce output.
            if (item.isBitmap() || item.isLine() || item.isDivider() || item.isQrCode()) {
                if (item.isBitmap()) {
                    Layout.Alignment alignment;

                    // bitmap alignment is carried by the AlignmentSpan set below
                    alignment = item.getAlignment();
                    if (alignment.compareTo(Layout.Alignment.ALIGN_NORMAL) == 0 || alignment.compareTo(Layout.Alignment.ALIGN_OPPOSITE) == 0) {
                    } else if (alignment.compareTo(Layout.Alignment.ALIGN_CENTER) == 0) {
                    }

                    Bitmap bitmap = null;
                    // A bitmap item whose payload is not a Bitmap appends nothing and leaves
                    // position where it was.
                    if (item.payload instanceof Bitmap) {
                        bitmap = (Bitmap) item.payload;
                    }
                    if (bitmap != null) {
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        final int maxWidth = DisplayUtil.dp.toPx(context, 300.0F);
                        // Wide images are scaled down with the aspect ratio kept: with maxWidth
                        // 600 px, a 1200 x 400 bitmap becomes 600 x 200. Narrower images are left
                        // as they are.
                        if (w > maxWidth) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, (int) (h * ((double) maxWidth / w)), true);
                        }

                        // The space carries the ImageSpan and the newline closes the paragraph so
                        // that the AlignmentSpan governs a line of its own; the two characters are
                        // why newPosition is position + 2.
                        sb.append (" \n");
                        newPosition = position + 2;

                        // If setting a span throws, the error is logged and position still
                        // advances, because the two characters were already appended.
                        try {
                            sb.setSpan(new ImageSpan(context.getApplicationContext (), bitmap, DynamicDrawableSpan.ALIGN_BOTTOM), position, newPosition, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            sb.setSpan(new AlignmentSpan.Standard(item.getAlignment()), position, newPosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        position = newPosition;
                    }
                }
            } else {
                // The newline is part of each span's range, which makes every text item a separate
                // paragraph for the AlignmentSpan.
                text = item.payload.toString() + "\n";
                newPosition = position + text.length ();

                sb.append (text);
                // The true flag makes the size dip, so getFontSize returns dp values.
                sb.setSpan (new AbsoluteSizeSpan (getFontSizeFor (item, paperWidth), true), position, newPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sb.setSpan (new AlignmentSpan.Standard (item.getAlignment ()), position, newPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                position = newPosition;
            }
        }

        return sb;
    }
}
