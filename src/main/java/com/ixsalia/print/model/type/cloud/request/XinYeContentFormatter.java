/*
 * Renders a PrintContent as the tag markup used for XinYe printers, joining one fragment per item.
 * Each text item is wrapped in an alignment tag, a weight tag, an optional size tag and, when
 * bold, a second BOLD tag. A BR line break follows the text inside these wrappers, which are then
 * closed in reverse order.
 */
package com.ixsalia.print.model.type.cloud.request;

import android.text.Layout;

import com.ixsalia.print.model.PrintContent;

public class XinYeContentFormatter {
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
            stringBuffer.append(line.getText());
        }

        return stringBuffer.toString();
    }

    private FormattedLine formatLine(PrintContent.Item item) {
        // Wraps the text in alignment, weight and size tags.
        StringBuffer stringBuffer = new StringBuffer();
        FormattedLine line = new FormattedLine();
        if (item.isText()) {
            Layout.Alignment alignment = item.getAlignment();
            // An alignment other than the three handled, such as null, emits no alignment tag, and
            // the closing block below skips it the same way, so the tags stay paired.
            if (alignment == Layout.Alignment.ALIGN_NORMAL) {
                stringBuffer.append("<L>");
            } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
                stringBuffer.append("<R>");
            } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
                stringBuffer.append("<C>");
            }

            if (item.isBold()) {
                stringBuffer.append("<BOLD>");
            } else {
                stringBuffer.append("<N>");
            }

            // Size tag: italic and underline together give B, italic alone gives WB, underline
            // alone gives HB, and neither adds no tag.
            if (item.isItalic() && item.isUnderline()) {
                stringBuffer.append("<B>");
            } else if (item.isItalic()) {
                stringBuffer.append("<WB>");
            } else if (item.isUnderline()) {
                stringBuffer.append("<HB>");
            }

            if (item.isBold()) {
                stringBuffer.append("<BOLD>");
            }

            // Example: centered, bold, underlined "Hi" gives
            // <C><BOLD><HB><BOLD>Hi<BR></BOLD></HB></BOLD></C>.
            stringBuffer.append(item.getText());
            stringBuffer.append("<BR>");

            if (item.isBold()) {
                stringBuffer.append("</BOLD>");
            }

            if (item.isItalic() && item.isUnderline()) {
                stringBuffer.append("</B>");
            } else if (item.isItalic()) {
                stringBuffer.append("</WB>");
            } else if (item.isUnderline()) {
                stringBuffer.append("</HB>");
            }

            // The closing tags mirror the opening order; changing one side means changing the
            // other so the nesting stays balanced.
            if (item.isBold()) {
                stringBuffer.append("</BOLD>");
            } else {
                stringBuffer.append("</N>");
            }

            if (alignment ==Layout.Alignment.ALIGN_NORMAL) {
                stringBuffer.append("</L>");
            } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
                stringBuffer.append("</R>");
            } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
                stringBuffer.append("</C>");
            }
        } else if (item.isDivider()) {
            // Dividers produce no markup for this printer.
        }
        line.setText(stringBuffer.toString());
        return line;
    }
}
