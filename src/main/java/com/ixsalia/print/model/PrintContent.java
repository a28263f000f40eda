/*
 * Describes one printout as an ordered list of items plus job settings: copies, cut, wrap,
 * trailing feed, indent, margin and string properties. Each Item carries a payload, a flags
 * bitmask and a kind code. The Builder appends items, encoding alignment in the two low flag bits
 * and style and script in higher bits. Its build step then fills in the cut, indent, margin and
 * full-cut settings and may add a closing divider. Item's methods decode these codes for
 * formatters.
 */
package com.ixsalia.print.model;

import android.graphics.Bitmap;
import android.text.Layout;

import androidx.annotation.Nullable;

import com.ixsalia.print.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PrintContent {
    /**
     * Annotation type used only as a holder of constants; the values 0 to 2 fit the two low flag
     * bits that Item.getAlignment reads.
     */
    public @interface IntAlign {
        int TEXT_ALIGN_LEFT = 0;
        int TEXT_ALIGN_CENTER = 1;
        int TEXT_ALIGN_RIGHT = 2;
    }

    // 字体大小
    public @interface IntFontSize{
        // 小号字
        int FONT_SIZE_SMALL = 0;
        // 中号字
        int FONT_SIZE_NORMAL = 1;
        // 大号字
        int FONT_SIZE_LARGE = 2;
        // 宽字
        int FONT_SIZE_WIDE = 3;
    }

    private final ArrayList<Item> items = new ArrayList<>();
    /**
     * Free-form string settings; putting an existing key replaces its value, and a missing key
     * reads as null.
     */
    private final HashMap<String, String> properties = new HashMap<>();
    private int copies = 1;
    private boolean cutEnabled = true;
    private boolean wrapEnabled = true;
    private boolean trailingFeed = true;
    /**
     * Defaults to false here, but Builder.build always overwrites it with the builder's value,
     * which only the builder constructor assigns, to true.
     */
    private boolean fullCut = false;
    private int indent = 0;
    private int margin = 0;

    public PrintContent setFullCut(boolean fullCut){
        this.fullCut = fullCut;
        return this;
    }

    public int getMargin() {
        return margin;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    /**
     * Returns the internal list itself rather than a copy, so changes made through it alter this
     * content.
     */
    public ArrayList<Item> getItems() {
        return items;
    }

    public boolean isWrapEnabled() {
        return wrapEnabled;
    }

    public int getIndent() {
        return indent;
    }

    public boolean isFullCut() {
        return fullCut;
    }

    public boolean isCutEnabled() {
        return cutEnabled;
    }

    /**
     * No null check here; the Builder uses kind 2 for bitmaps, 3 for blank lines, 4 for dividers
     * and 5 for feeds.
     */
    public void addObject(Object object, int flags, int kind) {
        Item item = new Item(object, flags, kind);
        items.add(item);
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public boolean isTrailingFeed() {
        return trailingFeed;
    }

    public void setCutEnabled(boolean cutEnabled) {
        this.cutEnabled = cutEnabled;
    }

    public void addText(String text, int flags){
        Item item = new Item(text, flags, 1);
        items.add(item);
    }

    public void addItem(Item item){
        if(item == null){
            return;
        }
        items.add(item);
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public void putProperty(String key, String value) {
        properties.put(key, value);
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    /**
     * Wraps one PrintContent. setCopies, putProperty, setWrapFlags and addItem write to it at
     * once, while indent, margin and full cut are held here and copied only in build.
     */
    public static class Builder {
        private PrintContent printContent;
        /**
         * Set by appendDivider so that build adds no second divider; it is never cleared.
         */
        private boolean finished;
        private boolean autoFeed = true;
        /**
         * Set by text and image appends but not by blank lines, feeds or dividers; build uses it
         * to decide both cutting and the automatic divider.
         */
        private boolean hasText = false;
        private boolean fullCut;
        private int margin;

        private int indent;

        public Builder() {
            this(new PrintContent(),true);
        }
        /**
         * Passing an existing PrintContent adds items to it, but build later overwrites its cut,
         * indent, margin and full-cut settings.
         */
        public Builder(PrintContent printContent, boolean autoFeed){
            this.printContent = printContent;
            this.autoFeed = autoFeed;
            this.finished = false;
            this.hasText = false;
            this.fullCut = true;
        }

        public Builder appendLine(String content){
            appendSizedText(content, IntFontSize.FONT_SIZE_SMALL);
            return this;
        }

        /**
         * Normal size sets wide only, large sets large only, and wide sets both. Because the call
         * routes through appendRawText, the result is always left aligned with 1024 set. An
         * unknown size appends nothing.
         */
        public Builder appendText(String content, @IntFontSize int fontSize){
            switch (fontSize) {
                case IntFontSize.FONT_SIZE_SMALL:
                    appendRawText(content, false, false, IntAlign.TEXT_ALIGN_LEFT, false, false);
                    break;
                case IntFontSize.FONT_SIZE_NORMAL:
                    appendRawText(content, false, false, IntAlign.TEXT_ALIGN_LEFT, false, true);
                    break;
                case IntFontSize.FONT_SIZE_LARGE:
                    appendRawText(content, false, false, IntAlign.TEXT_ALIGN_LEFT, true, false);
                    break;
                case IntFontSize.FONT_SIZE_WIDE:
                    appendRawText(content, false, false, IntAlign.TEXT_ALIGN_LEFT, true, true);
                    break;
            }
            return this;
        }

        public Builder appendBlankLine(){
            printContent.addObject("", 0, 3);
            return this;
        }

        public Builder appendStyledText(String content, boolean isBieBie, boolean isUnderline, @IntAlign int align, boolean isLargeFont, boolean isWideFont){
            // Builds the mask by adding bits; for example, center (1) with isBieBie (4) and large
            // font (16) gives 21.
            int flags = align + (isBieBie ? 4 : 0) + (isUnderline ? 8 : 0) + (isLargeFont ? 16 : 0) + (isWideFont ? 32 : 0 );

            // Arabic detection is checked first, so text reported as both scripts gets only 1024.
            if(ThreadUtil.isArabicText(content)){
                flags += 1024;
            }else if(ThreadUtil.isThaiText(content)){
                flags += 512;
            }

            printContent.addText(content, flags);
            this.hasText = true;
            return this;
        }

        public Builder appendRawText(String content, boolean isBieBie, boolean isUnderline, int align, boolean isLargeFont, boolean isWideFont){
            // Skips script detection and always adds 1024; for example, left-aligned wide text
            // gives 0 + 32 + 1024 = 1056.
            int flags = align + (isBieBie ? 4 : 0) + (isUnderline ? 8 : 0) + (isLargeFont ? 16 : 0) + (isWideFont ? 32 : 0 ) + 1024;

            printContent.addText(content, flags);
            this.hasText = true;
            return this;
        }

        public Builder appendSizedText(String content, @IntFontSize int fontSize){
            return appendAlignedText(content, fontSize, IntAlign.TEXT_ALIGN_LEFT);
        }

        public Builder appendPlainText(String content){
            return appendRawText(content, false, false, IntAlign.TEXT_ALIGN_LEFT, false, false);
        }

        public Builder appendDivider(){
            printContent.addObject("", 0, 4);
            this.finished = true;
            return this;
        }

        /**
         * Uses the same size-to-flag mapping as appendText, but goes through appendStyledText, so
         * the given alignment and the detected script bits are kept.
         */
        public Builder appendAlignedText(String content, @IntFontSize int fontSize, @IntAlign int align){
            switch (fontSize) {
                case IntFontSize.FONT_SIZE_SMALL:
                    appendStyledText(content, false, false, align, false, false);
                    break;
                case IntFontSize.FONT_SIZE_NORMAL:
                    appendStyledText(content, false, false, align, false, true);
                    break;
                case IntFontSize.FONT_SIZE_LARGE:
                    appendStyledText(content, false, false, align, true, false);
                    break;
                case IntFontSize.FONT_SIZE_WIDE:
                    appendStyledText(content, false, false, align, true, true);
                    break;
            }
            return this;
        }

        /**
         * Image items use bit 64 plus the alignment, so center gives 65 and right gives 66, while
         * left and any other value give 64; getAlignment later reads the low two bits.
         */
        public Builder appendImage(Bitmap image, @IntAlign int align){
            int flags;
            switch (align) {
                case IntAlign.TEXT_ALIGN_CENTER:
                    flags = 65;
                    break;
                case IntAlign.TEXT_ALIGN_RIGHT:
                    flags = 64 + 2;
                    break;
                default:
                    flags = 64;
            }
            printContent.addObject(image, flags, 2);
            this.hasText = true;
            return this;
        }

        public PrintContent build(){
            // With autoFeed on, content that has text or images and no divider yet gets one;
            // calling build again adds none, since appendDivider set finished.
            if(this.autoFeed && this.hasText && !this.finished){
                appendDivider();
            }
            // Content holding only blank lines, feeds or dividers is built with cutting turned
            // off.
            printContent.setCutEnabled(hasText);
            printContent.setIndent(indent);
            printContent.setMargin(margin);
            printContent.setFullCut(fullCut);
            return printContent;
        }

        public Builder setCopies(int copies) {
            printContent.setCopies(copies);
            return this;
        }

        public Builder putProperty(String key, String value) {
            printContent.putProperty(key, value);
            return this;
        }

        public Builder appendFeed(){
            printContent.addObject("", 0, 5);
            return this;
        }

        /**
         * Stored here and applied only by build; unlike most builder setters, it returns nothing
         * and cannot be chained.
         */
        public void setMargin(int margin) {
            this.margin = margin;
        }

        public void setIndent(int indent) {
            this.indent = indent;
        }

        public Builder setWrapFlags(boolean wrapEnabled, boolean trailingFeed) {
            printContent.setWrapFlags(wrapEnabled, trailingFeed);
            return this;
        }

        public Builder addItem(Item item) {
            printContent.addItem(item);
            return this;
        }
    }

    public void setWrapFlags(boolean wrapEnabled, boolean trailingFeed) {
        this.wrapEnabled = wrapEnabled;
        this.trailingFeed = trailingFeed;
    }

    public static class Item {
        public Object payload;
        public int flags;
        public int kind;

        public Item(Object payload, int flags, int kind) {
            this.payload = payload;
            this.flags = flags;
            this.kind = kind;
        }

        public Layout.Alignment getAlignment() {
            // Reads only flags & 3, so flags 66 gives 2 and ALIGN_OPPOSITE, while a value of 3
            // falls to ALIGN_NORMAL.
            switch(flags & 3) {
            case 1:
                return Layout.Alignment.ALIGN_CENTER;
            case 2:
                return Layout.Alignment.ALIGN_OPPOSITE;
            default:
                return Layout.Alignment.ALIGN_NORMAL;
            }
        }

        /**  图片对象 **/
        @Nullable
        public Bitmap getBitmap(){
            // Returns null unless the kind is 2 and the payload really is a Bitmap.
            return isBitmap() && payload instanceof  Bitmap ? (Bitmap)payload : null;
        }

        public int getFlags() {
            return this.flags;
        }

        /** 文字对象 **/
        public String getText(){
            // Non-text items fall back to payload.toString(), so a blank line gives an empty
            // string; a null payload throws NullPointerException.
            return isText() && payload instanceof String ? (String)payload : payload.toString();
        }

        public int getKind() {
            return this.kind;
        }

        public boolean isWide(){
            // Tests 1024, the bit that appendStyledText sets for Arabic text and appendRawText
            // always sets.
            return (flags & 1024) != 0;
        }

        public boolean isBarcode() {
            return kind == 6;
        }

        public boolean isQrCode() {
            return kind == 5;
        }

        public boolean isBitmap() {
            return kind == 2;
        }

        public boolean isBold(){
            // Tests 4, the bit the Builder sets from isBieBie.
            return (flags & 4) != 0;
        }

        public boolean isPicture() {
            return kind == 7;
        }

        public boolean isDivider() {
            return kind == 4;
        }

        public boolean isUnderline() {
            // Tests 32, the bit the Builder sets for a wide font.
            return (flags & 32) != 0;
        }

        public boolean isItalic() {
            // Tests 16, the bit the Builder sets for a large font.
            return (flags & 16) != 0;
        }

        public boolean isLine() {
            return kind == 3;
        }

        public boolean isText() {
            return kind == 1;
        }

        public boolean isCentered() {
            // Tests 512, the bit appendStyledText sets for Thai text.
            return (flags & 512) != 0;
        }

        
    }

}
