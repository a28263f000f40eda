/*
 * Draws a label's text on a canvas as one selectable item. The TagLabel's format, content and
 * title yield the text, which is wrapped to the label width times the view scale and drawn one
 * character at a time. Binding or refreshing recomputes the text, font style, alignment and font
 * height. setText and setFontHeight each rewrap through computeBounds, which also sizes the item's
 * bounds from the line count. Font heights are in points, converted to millimetres and multiplied
 * by the view scale to get the paint size, and zoomIn and zoomOut step through the sizes that
 * TextSizeProvider lists.
 */
package com.ixsalia.template;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.infrastructure.R;
import com.ixsalia.util.helpers.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TextContentControl extends SelectableItemBase {
    public enum TextAlign {
        ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT
    }

    private String text;
    private List<String> lines = new ArrayList<>();
    /**
     * Holds only the index of the final line after each wrap, and drawContent applies center or
     * right alignment just to lines listed here.
     */
    private List<Integer> lastLineIndexes = new ArrayList<>();
    private float fontSize;
    private float lineHeight;
    private TextAlign align = TextAlign.ALIGN_LEFT;
    /**
     * Extra pixels between lines, set at the end of each wrap to lineHeight times
     * (lineSpacingScale minus 1) plus 5, which comes to 5 while lineSpacingScale is 1.
     */
    private float lineSpacing = 0;
    private float lineSpacingScale = 1f;

    /**
     * Zero or a negative value means no line limit.
     */
    private int maxLines;

    private Paint textPaint;

    public TextContentControl(Context context, TagLabel tagLabel, LabelView view) {
        this(context, tagLabel, view, 0);
    }

    private void applyFontStyle(int style) {
        // Bit 2 sets bold, bit 8 underline and bit 4 a -0.25 skew for slanted text, so style 6
        // gives bold slanted text without underline.
        textPaint.setFakeBoldText((style & 2) != 0);
        textPaint.setUnderlineText((style & 8) != 0);
        textPaint.setTextSkewX(((style & 4) != 0) ? -0.25f : 0);
    }

    public TextContentControl(Context context, TagLabel tagLabel, LabelView view, int maxLines) {
        super(context, view);
        this.maxLines = maxLines;
        // The paint and maxLines must be set before bindData, because binding wraps and measures
        // the text right away.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStrokeWidth(0.9f);
        textPaint.setColor(context.getResources().getColor(R.color.black));
        bindData(tagLabel);
    }

    @Override
    public void bindData(TagLabel tagLabel) {
        super.bindData(tagLabel);
        showTagLabel();
    }

    /**
     * Shows the label's text, then applies its font style, alignment and font height.
     */
    private void showTagLabel() {
        // indexOf equals lastIndexOf when format has one %s or none, and both cases get only
        // content; with one %s, a money symbol found in both format and content is removed from
        // content so it shows once; two or more %s take the title (or an empty string) and then
        // the content, so "%s: %s" with title Price and content 9.9 gives "Price: 9.9".
        if (!TextUtils.isEmpty(getTagLabel().format)) {
            if (getTagLabel().format.indexOf("%s") == getTagLabel().format.lastIndexOf("%s")) {
                if (getTagLabel().content.contains(RootApplication.getMoneySymbol()) && getTagLabel().format.contains(RootApplication.getMoneySymbol())) {
                    setText(String.format(getTagLabel().format, getTagLabel().content.replace(RootApplication.getMoneySymbol(), "")));
                } else {
                    setText(String.format(getTagLabel().format, getTagLabel().content));
                }
            } else {
                setText(String.format(getTagLabel().format, StringUtils.isEmpty(getTagLabel().titleLabel) ? "" : getTagLabel().titleLabel, getTagLabel().content));
            }
        } else {
            setText(getTagLabel().content);
        }
        // setText has already wrapped the text with the previous paint size, and setFontHeight
        // wraps it again with the new size.
        applyFontStyle(getTagLabel().fontStyle);
        setAlignment(getTagLabel().align);
        setFontHeight(getTagLabel().fontHeight);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        float entireWidth = getTagLabel().width * view.getScale();
        for (int k = 0; k < lines.size(); k++) {
            String line = lines.get(k);
            // Spare width on this line, clamped at zero so an over-wide line is never shifted
            // left.
            float deltaX = entireWidth - textPaint.measureText(line);
            if (deltaX < 0) deltaX = 0;
            float offx = 0F;
            if (lastLineIndexes.contains(k)) {
                if (align == TextAlign.ALIGN_CENTER) {
                    offx += deltaX / 2;
                } else if (align == TextAlign.ALIGN_RIGHT) {
                    offx += deltaX;
                }
            }
            for (int i = 0, size = line.length(); i < size; i++) {
                // Each character's x is the measured width of the text before it, plus the
                // alignment offset and a margin of 0.3 times the scale.
                float prefixWidth = textPaint.measureText(line.substring(0, i));
                String s = line.substring(i, i + 1);
                float x = prefixWidth + offx + view.getScale() * 0.3F;
                float y = (lineHeight) * (k + 1) + lineSpacing * k;
                canvas.drawText(s, x, y, textPaint);
                Log.d("TextContentControl", "drawText() called with: text = [" + s + "], x = [" + x + "], y = [" + y + "], paint = [" + textPaint.getTextSize() + "]");
            }
            Log.d("TextContentControl", "drawText() called with: text = [  " + "]");
        }
    }

    public void setText(String text) {
        this.text = text;
        computeBounds(getBounds());
    }


    private void wrapText() {
        lines.clear();
        lastLineIndexes.clear();
        // Empty text leaves no lines and no last-line index, and lineSpacing keeps its previous
        // value.
        if (text.length() == 0) return;

        // The width of one reference glyph sets the minimum characters per line; if even one glyph
        // is wider than the label, the TagLabel's own width is widened to fit it.
        float textWidth = textPaint.measureText("\u4E2D");
        setOffsetY(textWidth);
        int charsPerLine;
        if (textWidth > getTagLabel().width * view.getScale()) {
            getTagLabel().width = textWidth / view.getScale();
            charsPerLine = 1;
        } else {
            // A label width of 40 at scale 5 gives 200 pixels, so a 24-pixel glyph allows 8
            // characters per line.
            charsPerLine = (int) (getTagLabel().width * view.getScale() / textWidth);
        }

        int currLineChars = 0;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // Once maxLines lines exist, the remaining characters are skipped; the builder is
            // empty at that point, so no partial line follows.
            if (maxLines <= 0 || lines.size() < maxLines) {
                char c = text.charAt(i);

                // A newline ends the line and is not kept; consecutive newlines give empty lines.
                if (c == '\n') {
                    lines.add(builder.toString());
                    builder = new StringBuilder();
                    currLineChars = 0;
                } else {
                    builder.append(c);
                    // A line ends only when it is wider than the label and already holds at least
                    // charsPerLine characters, counting this one; the character that crossed the
                    // width stays on the finished line.
                    if (textPaint.measureText(builder.toString()) > getTagLabel().width * view.getScale() && currLineChars >= charsPerLine - 1) {
                        lines.add(builder.toString());
                        builder = new StringBuilder();
                        currLineChars = 0;
                    } else {
                        currLineChars++;
                    }
                }
            }
        }

        if (builder.length() > 0) {
            lines.add(builder.toString());
        }
        lastLineIndexes.add(lines.size() - 1);

        lineSpacing = (lineHeight * (lineSpacingScale - 1)) + 5;
    }


    private void setAlignment(int align) {
        switch (align) {
            case 1:
                this.align = TextAlign.ALIGN_CENTER;
                break;
            case 2:
                this.align = TextAlign.ALIGN_RIGHT;
                break;
            default:
                this.align = TextAlign.ALIGN_LEFT;
                break;
        }
    }

    private static float ptToMm(float pt) {
        // There are 72 points and 25.4 millimetres to an inch, so 12 pt gives about 4.23 mm.
        return (float) ((pt * 25.4) / 72);
    }

    /**
     * The cast makes the call resolve to the float overload rather than back to this one.
     */
    public static float ptToMm(double pt) {
        return ptToMm((float) pt);
    }

    public void setFontHeight(float _fontHeight) {
        float height = ptToMm(_fontHeight);
        fontSize = height * view.getScale();
        textPaint.setTextSize(fontSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Subtracts the font's padding beyond ascent and descent from the text size: bottom minus
        // descent, plus ascent minus top, since ascent and top are negative.
        lineHeight = fontSize - (fontMetrics.bottom - fontMetrics.descent + fontMetrics.ascent - fontMetrics.top);
        // The bounds must be recomputed after lineHeight changes, because their height depends on
        // it.
        computeBounds(getBounds());
        syncLocation();
    }

    @Override
    protected void computeBounds(RectF bounds) {
        wrapText();
        // A font max line count of zero is treated as 1.
        int fontMaxLine = getTagLabel().getFontMaxLine();
        if (fontMaxLine == 0) fontMaxLine = 1;

        // Each line takes lineHeight times fontMaxLine plus lineSpacing, so 3 lines at height 20,
        // fontMaxLine 1 and spacing 5 give 75.
        float bottom = (lineHeight * fontMaxLine + lineSpacing) * lines.size();
        // The width is read after wrapText, which may have widened the label.
        bounds.set(0, 0, getTagLabel().width * view.getScale(), bottom);
    }

    public float getLastLineOffset() {
        if (lines.size() > 1) {
            // Distance from the first line to the last in unscaled units: 3 lines at height 20,
            // spacing 5 and scale 5 give 2 * 25 / 5 = 10.
            return (lines.size() - 1) * (lineHeight + lineSpacing) / view.getScale();
        }
        return 0;
    }

    @Override
    public void zoomIn() {
        List<Float> items = TextSizeProvider.getInstance().getTextSizes();
        // A font height missing from the list gives indexOf -1, so zoomIn jumps to the first
        // listed size while zoomOut does nothing; at either end of the list nothing changes.
        int newIndex = items.indexOf(getTagLabel().fontHeight) + 1;
        if (newIndex >= 0 && newIndex < items.size()) {
            getTagLabel().fontHeight = items.get(newIndex);
            setFontHeight(getTagLabel().fontHeight);
        }
    }

    @Override
    public void zoomOut() {
        List<Float> items = TextSizeProvider.getInstance().getTextSizes();
        int newIndex = items.indexOf(getTagLabel().fontHeight) - 1;
        if (newIndex >= 0 && newIndex < items.size()) {
            getTagLabel().fontHeight = items.get(newIndex);
            setFontHeight(getTagLabel().fontHeight);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Re-derives the text and style from the TagLabel after the base refresh.
        showTagLabel();
    }
}
