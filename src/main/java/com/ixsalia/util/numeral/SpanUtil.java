package com.ixsalia.util.numeral;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

/**
 * Span帮助类，用以简化拼接字符串信息
 */
public class SpanUtil {
    /**
     * 将不同颜色的内容拼接成Spanned，并返回
     *
     * @param formatBlueprint 使用%s占位符
     * @param values 与占位符对应的字符串信息
     * @param colors 颜色，与values对应
     * @return 拼接好的Span文字
     */
    public static Spanned formatColored(String formatBlueprint, String[] values, HexColor[] colors) {
        // Mismatched lengths return null instead of throwing, so callers must handle a null
        // Spanned.
        if(values.length != colors.length) {
            return null;
        }

        String[] colored = new String[values.length];

        for (int index = 0; index < values.length; index++) {
            final String value = values[index];
            // The value is inserted as-is, so any markup inside it is read as HTML by
            // Html.fromHtml.
            colored[index] = String.format("<font color=\"%s\">%s</font>", colors[index].toString(), value);
        }

        // The %s placeholders are filled in order. Fewer values than placeholders makes
        // String.format throw, and the blueprint text itself is also parsed as HTML.
        return Html.fromHtml(String.format(formatBlueprint, colored));
    }

    /**
     * 为String提供分段设置尺寸的功能
     *
     * @param formatBlueprint 格式定义
     * @param scales 每个区域中字符串的scales
     * @param regionEnds 每个区域的结束点
     * @return 适应的{@code Spannable}
     */
    public static Spannable applySizeSpans(String formatBlueprint, float[] scales, int[] regionEnds) {
        final Spannable specialSpannable = new SpannableString(formatBlueprint);

        for (int regionIndex = 0; regionIndex < regionEnds.length; regionIndex++) {
            // Region i starts at regionEnds[i-1] and ends before regionEnds[i], while the last
            // region always runs to the end of the text. For example, length 10 with regionEnds
            // {4, 10} gives spans [0,4) and [4,10). scales needs at least as many entries as
            // regionEnds.
            final int regionStart = (regionIndex == 0 ? 0 : regionEnds[regionIndex - 1]);
            final int regionEnd = (regionIndex == regionEnds.length - 1 ? formatBlueprint.length() : regionEnds[regionIndex]);
            final float currentScale = scales[regionIndex];
            specialSpannable.setSpan(new RelativeSizeSpan(currentScale), regionStart, regionEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return specialSpannable;
    }

    /**
     * 属性格式为HEX的Color
     */
    public static class HexColor {
        private String hexValue;

        private HexColor(String hexValue) {
            this.hexValue = hexValue;
        }

        /**
         * 根据Color获得新的HexColor类
         *
         * @param color 给定颜色
         * @return HexColor
         */
        public static HexColor fromColor(int color) {
            // Alpha is dropped. For example, 0xFF336699 becomes "#336699", with each channel
            // printed as two lowercase hex digits.
            final int paramB = Color.blue(color);
            final int paramR = Color.red(color);
            final int paramG = Color.green(color);
            final String formatRed = String.format("%02x",paramR);
            final String formatGreen = String.format("%02x", paramG);
            final String formatBlue = String.format("%02x",paramB);

            return new HexColor(String.format("#%s%s%s", formatRed, formatGreen, formatBlue));
        }

        @Override
        public String toString() {
            return hexValue;
        }
    }
}
