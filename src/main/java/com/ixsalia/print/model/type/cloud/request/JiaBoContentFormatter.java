/*
 * Renders a PrintContent as the tag markup sent to JiaBo printers, one fragment per item, joined
 * in order. Each text item becomes a gpWord element with alignment, weight, width and height
 * attributes. Empty text becomes a line-break tag and a divider becomes a cut tag.
 */
package com.ixsalia.print.model.type.cloud.request;

import android.text.Layout;

import com.ixsalia.print.model.PrintContent;

public class JiaBoContentFormatter {
    /**
     * Holder for one item's rendered markup, returned by formatLine.
     */
    private class FormattedLine {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public String formatContent(PrintContent content) {
        StringBuffer stringBuffer = new StringBuffer();
        for (PrintContent.Item item : content.getItems()) {
            FormattedLine line = formatLine(item);
            // Each item's markup follows the previous one directly; no separator is added here.
            stringBuffer.append(line.getText());
        }

        return stringBuffer.toString();
    }

    /**
     * Items that are neither text nor dividers yield an empty string and add nothing to the
     * output.
     */
    private FormattedLine formatLine(PrintContent.Item item) {
        StringBuffer stringBuffer = new StringBuffer();
        FormattedLine line = new FormattedLine();
        if (item.isText()) {
            // Null and zero-length text are treated alike and emit only a line break, never an
            // empty gpWord.
            if (item.getText() == null || item.getText().length() == 0) {
                stringBuffer.append("<gpBr/>");
            } else {
                stringBuffer.append("<gpWord");
                /**
                 ***** Align属性意义：0左对齐，1居中，2右对齐 **********
                 */
                stringBuffer.append(" Align=");
                // Normal maps to 0, opposite to 2 and center to 1; any other value, including
                // null, leaves the Align attribute with no value.
                Layout.Alignment alignment = item.getAlignment();
                if (alignment == Layout.Alignment.ALIGN_NORMAL) {
                    stringBuffer.append("0");
                } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
                    stringBuffer.append("2");
                } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
                    stringBuffer.append("1");
                }
                
                /**
                 ***** Bold属性意义：0不加粗，1加粗 **********
                 */
                stringBuffer.append(" Bold=");
                if (item.isBold()) {
                    stringBuffer.append("1");
                } else {
                    stringBuffer.append("0");
                }
                // Italic asks for double width and underline for double height, and both together
                // ask for both; the four branches cover every combination, so Wsize and Hsize are
                // always written.
                if (item.isItalic() && item.isUnderline()) {
                    stringBuffer.append(" Wsize=");
                    /**
                     ***** Wsize属性意义：0正常宽度，1倍宽 **********
                     */
                    stringBuffer.append("1");
                    stringBuffer.append(" Hsize=");
                    /**
                     ***** Hsize属性意义：0正常高度，1倍高 **********
                     */
                    stringBuffer.append("1");
                } else if (item.isItalic()) {
                    stringBuffer.append(" Wsize=");
                    /**
                     ***** Wsize属性意义：0正常宽度，1倍宽 **********
                     */
                    stringBuffer.append("1");
                    stringBuffer.append(" Hsize=");
                    /**
                     ***** Hsize属性意义：0正常高度，1倍高 **********
                     */
                    stringBuffer.append("0");
                } else if (item.isUnderline()) {
                    stringBuffer.append(" Wsize=");
                    /**
                     ***** Wsize属性意义：0正常宽度，1倍宽 **********
                     */
                    stringBuffer.append("0");
                    stringBuffer.append(" Hsize=");
                    /**
                     ***** Hsize属性意义：0正常高度，1倍高 **********
                     */
                    stringBuffer.append("1");
                } else {
                    stringBuffer.append(" Wsize=");
                    /**
                     ***** Wsize属性意义：0正常宽度，1倍宽 **********
                     */
                    stringBuffer.append("0");
                    stringBuffer.append(" Hsize=");
                    /**
                     ***** Hsize属性意义：0正常高度，1倍高 **********
                     */
                    stringBuffer.append("0");
                }
                // Example: centered, bold, italic text "Hi" renders as <gpWord Align=1 Bold=1
                // Wsize=1 Hsize=0 >Hi</gpWord>. The text is appended as is.
                stringBuffer.append(" >");
                stringBuffer.append(item.getText());
                stringBuffer.append("</gpWord>");
            }
        } else if (item.isDivider()) {
            stringBuffer.append("<gpCut/>");
        }
        line.setText(stringBuffer.toString());
        return line;
    }
}
