/*
 * Describes one element of a label print template with its position, scale, font and barcode
 * settings, which Moshi reads and writes under the @Json names. itemsType tells the element kind
 * apart, and the builder's build methods stamp it as text, barcode, line, rectangle or image.
 * TagLabelBuilder fills default values in its constructor before any setter runs. toBuilder turns
 * an existing label back into a builder, so one field can be changed and a new label built.
 * entityToMap flattens print-related fields into a key-value map, and equals and hashCode let
 * LabelGroup compare whole groups.
 */
package com.ixsalia.template;

import android.text.TextUtils;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 分装标签渲染模板标签属性
 */
public class TagLabel implements Serializable {

    private static final long serialVersionUID = 1;

    /**
     * replaceContentToBuilder uses this as the key it looks up in its change map, and
     * getFontMaxLine switches on it.
     */
    @Json(name = "labelName")
    public String labelName;// 标签名
    @Json(name = "itemsType")
    public String itemsType;// 标签类型
    @Json(name = "font")
    public String font;     // 标签字体
    @Json(name = "fontHeight")
    public float fontHeight;// 标签字体高度
    /**
     * Raw stored value; getFontMaxLine replaces 0 with a per-name default for some labels.
     */
    @Json(name = "fontMaxLine")
    public int fontMaxLine;// 标签字体 最多行数
    @Json(name = "fontStyle")
    public int fontStyle;// 标签字体样式，默认为1
    @Json(name = "rotation")
    public float rotation;  // 控制顺时针旋转
    @Json(name = "x")
    public float x;         // 标签x轴
    @Json(name = "y")
    public float y;         // 标签y轴
    /**
     * entityToMap writes this under the key x-multiplication; the builder default is 1.
     */
    @Json(name = "xM")
    public int xM;          // 控制x轴放大倍数
    /**
     * entityToMap writes this under the key y-multiplication; the builder default is 1.
     */
    @Json(name = "yM")
    public int yM;          // 控制y轴放大倍数

    /**
     * Values for type: the builder defaults to FORMAT_CODE_128, and isCode128 and isQrCoding
     * compare type against these constants.
     */
    public static final String FORMAT_CODE_128 = "128";
    public static final String FORMAT_CODE_QR = "256";

    /**
     * Used as the pattern in String.format with content as its only argument. The builder default
     * "%s" passes content through unchanged.
     */
    @Json(name = "format")
    public String format;     // 标签格式

    /**
     * entityToMap writes this under the key barcodeType.
     */
    @Json(name = "type")
    public String type;          // 选择条形码/二维码类型默认（Code128）

    @Json(name = "barcodeHeight")
    public int barcodeHeight;               // 条形码高度
    @Json(name = "barcodeWidth")
    public int barcodeWidth;                // 条形码宽度
    /**
     * entityToMap writes this as the int 1 or 0.
     */
    @Json(name = "readable")
    public boolean readable;               // 标签读取方式（ 0 / 1 ）
    @Json(name = "narrow")
    public int narrow;                   // 窄条式宽度
    @Json(name = "wide")
    public int wide;                    // 粗条式宽度
    @Json(name = "content")
    public String content;                  // 标签内容
    @Json(name = "titleLabel")
    public String titleLabel;               // 标签标题/上行提示语
    /**
     * The builder default is true.
     */
    @Json(name = "isPrint")
    public boolean isPrint;//是否开启打印

    @Json(name = "align")
    public int align;//文本显示位置,对齐方式
    @Json(name = "multiline")
    public boolean multiline;//是否开启自动换行
    @Json(name = "maxLine")
    public int maxLine;//用于文本最多显示行数,0表示不限制。
    @Json(name = "onlyPreview")
    public boolean onlyPreview;//是否仅预览 false
    /**
     * The builder default is 8. toBuilder copies it, but it is not part of equals, hashCode or
     * entityToMap.
     */
    @Json(name = "density ")
    public int density;

    /**
     * width and height are copied by toBuilder but left out of equals, hashCode and entityToMap.
     */
    @Json(name = "height ")
    public float height;//高度
    @Json(name = "width ")
    public float width;//宽度

    /**
     * Copies every builder field one to one. A builder can build several labels, and each call
     * gives a separate object with the builder's current values.
     */
    public TagLabel(TagLabelBuilder tagLabelBuilder) {
        this.labelName = tagLabelBuilder.labelName;
        this.font = tagLabelBuilder.font;
        this.fontHeight = tagLabelBuilder.fontHeight;
        this.fontMaxLine= tagLabelBuilder.fontMaxLine;
        this.fontStyle= tagLabelBuilder.fontStyle;//预览字体样式。
        this.rotation = tagLabelBuilder.rotation;//控制顺时针旋转
        this.x = tagLabelBuilder.x;
        this.y = tagLabelBuilder.y;
        this.xM = tagLabelBuilder.xM;
        this.yM = tagLabelBuilder.yM;
        this.format = tagLabelBuilder.format;// 标签格式
        this.titleLabel = tagLabelBuilder.titleLabel;//标签标题/上行提示语
        this.type = tagLabelBuilder.type;//选择条形码/二维码类型默认（Code128）
        this.barcodeHeight = tagLabelBuilder.barcodeHeight;//条形码高度
        this.barcodeWidth = tagLabelBuilder.barcodeWidth;
        this.readable = tagLabelBuilder.readable;//标签读取方式（ 0 / 1 ）
        this.narrow = tagLabelBuilder.narrow;//窄条式宽度
        this.wide = tagLabelBuilder.wide;//粗条式宽度
        this.content = tagLabelBuilder.content;//标签内容
        this.itemsType = tagLabelBuilder.itemsType;
        this.isPrint = tagLabelBuilder.isPrint;//是否开启打印
        this.align = tagLabelBuilder.align;
        this.multiline = tagLabelBuilder.multiline;
        this.maxLine = tagLabelBuilder.maxLine;
        this.width = tagLabelBuilder.width;
        this.height = tagLabelBuilder.height;
        this.onlyPreview = tagLabelBuilder.onlyPreview;
        this.density = tagLabelBuilder.density;
    }

    /**
     * 标签转Builder
     *
     * @param entity tag
     * @return TagLabelBuilder
     */
    public static TagLabelBuilder toBuilder(TagLabel entity) {
        // The new builder has already applied setDefaults, and every setter below overwrites a
        // default with entity's value. A null font or format in entity therefore replaces the
        // builder default with null. itemsType is copied as well, so build() keeps the source's
        // element kind, while buildText() and the other build methods would overwrite it.
        TagLabelBuilder tagLabelBuilder = new TagLabelBuilder();
        tagLabelBuilder.setItemsType(entity.itemsType);
        tagLabelBuilder.setLabelName(entity.labelName);
        tagLabelBuilder.setFontHeight(entity.fontHeight);
        tagLabelBuilder.setFontStyle(entity.fontStyle);
        tagLabelBuilder.setFont(entity.font);
        tagLabelBuilder.setRotation(entity.rotation);
        tagLabelBuilder.setX(entity.x);
        tagLabelBuilder.setY(entity.y);
        tagLabelBuilder.setXM(entity.xM);
        tagLabelBuilder.setYM(entity.yM);
        tagLabelBuilder.setFormat(entity.format);
        tagLabelBuilder.setType(entity.type);
        tagLabelBuilder.setBarcodeHeight(entity.barcodeHeight);
        tagLabelBuilder.setBarcodeWidth(entity.barcodeWidth);
        tagLabelBuilder.setReadable(entity.readable);
        tagLabelBuilder.setNarrow(entity.narrow);
        tagLabelBuilder.setWide(entity.wide);
        tagLabelBuilder.setContent(entity.content);
        tagLabelBuilder.setTitleLabel(entity.titleLabel);
        tagLabelBuilder.setPrint(entity.isPrint);
        tagLabelBuilder.setMultiline(entity.multiline);
        tagLabelBuilder.setAlign(entity.align);
        tagLabelBuilder.setMaxLine(entity.maxLine);
        tagLabelBuilder.setAlign(entity.align);
        tagLabelBuilder.setMaxLine(entity.maxLine);
        tagLabelBuilder.setFontMaxLine(entity.fontMaxLine);
        tagLabelBuilder.setWidth(entity.width);
        tagLabelBuilder.setHeight(entity.height);
        tagLabelBuilder.setOnlyPreview(entity.onlyPreview);
        // The builder has no setter for density, so its public field is assigned directly.
        tagLabelBuilder.density = entity.density;
        return tagLabelBuilder;
    }

    /**
     * 实体里面的键值对
     */
    public HashMap<String, Object> entityToMap() {
        // Builds a new map on every call. Only the fields put here are included; width, height,
        // align, maxLine and similar settings are not.
        HashMap<String, Object> contentMap = new HashMap<>();
        // Example: format "%s" with content "12.50" gives "12.50", and format "Price %s" gives
        // "Price 12.50". A null format throws, while a null content with "%s" gives the text
        // "null".
        contentMap.put("content", String.format(this.format, this.content));
        // A null or empty font falls back to the same font name the builder sets by default.
        contentMap.put("font", TextUtils.isEmpty(this.font) ? "TSS24.BF2" : this.font);
        contentMap.put("rotation", this.rotation);
        contentMap.put("x", this.x);
        contentMap.put("y", this.y);
        contentMap.put("x-multiplication", this.xM);
        contentMap.put("y-multiplication", this.yM);
        contentMap.put("labelName", this.labelName);
        contentMap.put("itemsType", this.itemsType);
        contentMap.put("barcodeType", this.type);
        contentMap.put("barcodebarcodeWidth", this.barcodeWidth);
        contentMap.put("barcodebarcodeHeight", this.barcodeHeight);
        contentMap.put("readable", this.readable ? 1 : 0);
        contentMap.put("narrow", this.narrow);
        contentMap.put("wide", this.wide);
        return contentMap;
    }

    /**
     * Compares every field hashCode uses, plus fontHeight. fontMaxLine, density, width and height
     * are not compared, so labels that differ only in those count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || TagLabel.class != obj.getClass()) {
            return false;
        }
        TagLabel that = (TagLabel) obj;
        if (rotation != that.rotation) return false;
        if (x != that.x) return false;
        if (y != that.y) return false;
        if (fontHeight != that.fontHeight) return false;
        if (fontStyle != that.fontStyle) return false;
        if (xM != that.xM) return false;
        if (yM != that.yM) return false;
        if (barcodeHeight != that.barcodeHeight) return false;
        if (barcodeWidth != that.barcodeWidth) return false;
        if (readable != that.readable) return false;
        if (narrow != that.narrow) return false;
        if (wide != that.wide) return false;
        if (isPrint != that.isPrint) return false;
        if (align != that.align) return false;
        if (multiline != that.multiline) return false;
        if (maxLine != that.maxLine) return false;
        if (labelName != null ?!labelName.equals(that.labelName):that.labelName != null) return false;
        if (itemsType != null ?!itemsType.equals(that.itemsType):that.itemsType != null) return false;
        if (font != null ?!font.equals(that.font):that.font != null) return false;
        if (format != null ?!format.equals(that.format):that.format != null) return false;
        if (type != null ?!type.equals(that.type):that.type != null) return false;
        if (onlyPreview != that.onlyPreview) return false;
        if (titleLabel != null? !titleLabel.equals(that.titleLabel): that.titleLabel != null) return false;
        return content != null ? content.equals(that.content): that.content == null;
    }

    /**
     * Returns the stored fontMaxLine unless it is 0; then labelName decides. "productName" gives
     * 3, "productIngredientDescription" gives 1, and any other or null name gives 0. Example:
     * "productName" with fontMaxLine 0 returns 3, and with fontMaxLine 2 it returns 2. The
     * constructor and toBuilder copy the raw field, not this result.
     */
    public int getFontMaxLine() {
        // 商品名称显示3行，规格最多显示一行
        if(labelName!=null&&labelName.equals("productName")){
            if (fontMaxLine == 0) {
                return  3;
            }else {
                return fontMaxLine;
            }
        }else if(labelName!=null&&labelName.equals("productIngredientDescription")){
            if (fontMaxLine == 0) {
                return  1;
            }else {
                return fontMaxLine;
            }
        }else {
            if (fontMaxLine == 0) {
                return  0;
            }else {
                return fontMaxLine;
            }
        }
    }

    /**
     * Mixes the fields equals compares except fontHeight, multiplying by 31 at each step. int
     * overflow simply wraps, which does not matter for a hash.
     */
    @Override
    public int hashCode() {
        int result = labelName != null ? labelName.hashCode() : 0;
        result = 31 * result + (itemsType != null ? itemsType.hashCode() : 0);
        result = 31 * result + (font != null ? font.hashCode() : 0);
        // 将float类型字段转换为int后计算哈希值
        result = 31 * result + Float.floatToIntBits(rotation);
        result = 31 * result + Float.floatToIntBits(x);
        result = 31 * result + Float.floatToIntBits(y);
        result = 31 * result + fontStyle;
        result = 31 * result + xM;
        result = 31 * result + yM;
        result = 31 * result + (format != null ? format.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + barcodeHeight;
        result = 31 * result + barcodeWidth;
        result = 31 * result + (readable ? 1 : 0);
        result = 31 * result + narrow;
        result = 31 * result + wide;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (titleLabel != null ? titleLabel.hashCode() : 0);
        result = 31 * result + (isPrint ? 1 : 0);
        result = 31 * result + align;
        result = 31 * result + (multiline ? 1 : 0);
        result = 31 * result + maxLine;
        result = 31 * result + (onlyPreview ? 1 : 0);
        return result;
    }

    /**
     * Throws NullPointerException when type is null; labels built through TagLabelBuilder start
     * with the Code128 value.
     */
    public boolean isQrCoding() {
        return type.equals(TagLabel.FORMAT_CODE_QR);
    }

    /**
     * Follows the same null rule as isQrCoding.
     */
    public boolean isCode128() {
        return type.equals(TagLabel.FORMAT_CODE_128);
    }

    /**
     * Compares against the value buildBarcode assigns; itemsType must be non-null.
     */
    public boolean isItemTypeBarcode() {
        return itemsType.equals("BARCODE");
    }

    /**
     * Lists every field, including the ones equals leaves out.
     */
    @Override
    public String toString() {
        return "TagLabel{" +
                "labelName='" + labelName + '\'' +
                ", itemsType='" + itemsType + '\'' +
                ", font='" + font + '\'' +
                ", fontHeight=" + fontHeight +
                ", fontMaxLine=" + fontMaxLine +
                ", fontStyle=" + fontStyle +
                ", rotation=" + rotation +
                ", x=" + x +
                ", y=" + y +
                ", xM=" + xM +
                ", yM=" + yM +
                ", format='" + format + '\'' +
                ", type='" + type + '\'' +
                ", barcodeHeight=" + barcodeHeight +
                ", barcodeWidth=" + barcodeWidth +
                ", readable=" + readable +
                ", narrow=" + narrow +
                ", wide=" + wide +
                ", content='" + content + '\'' +
                ", titleLabel='" + titleLabel + '\'' +
                ", isPrint=" + isPrint +
                ", align=" + align +
                ", multiline=" + multiline +
                ", maxLine=" + maxLine +
                ", onlyPreview=" + onlyPreview +
                ", density=" + density +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    /**
     * builder 类
     */
    public static final class TagLabelBuilder {
        /**
         * The builder's fields are public, so callers can also set them directly, as toBuilder
         * does for density.
         */
        public String labelName;
        public String itemsType;
        public int fontMaxLine;
        public String font;
        public float fontHeight;
        public int fontStyle;
        public float rotation;
        public float x;
        public float y;
        public int xM;
        public int yM;
        public String format;
        public String type;
        public int barcodeHeight;
        public int barcodeWidth;
        public boolean readable;
        public int narrow;
        public int wide;
        public String content;
        public String titleLabel;
        public boolean isPrint;
        public int align;//文本显示位置,对齐方式
        public boolean multiline;//是否开启自动换行
        public int maxLine;//用于文本最多显示行数,0表示不限制。
        public boolean onlyPreview;//是否仅预览
        public int density;
        public float width;//宽
        public float height;//高

        /**
         * Defaults go in before any setter, so setters called after construction always win.
         */
        public TagLabelBuilder() {
            setDefaults();
        }

        public TagLabelBuilder setFontHeight(float fontHeight) {
            this.fontHeight = fontHeight;
            return this;
        }

        public TagLabelBuilder setFont(String font) {
            this.font = font;
            return this;
        }

        public TagLabelBuilder setRotation(float rotation) {
            this.rotation = rotation;
            return this;
        }

        public TagLabelBuilder setItemsType(String itemsType) {
            this.itemsType = itemsType;
            return this;
        }

        public TagLabelBuilder setLabelName(String labelName) {
            this.labelName = labelName;
            return this;
        }

        public TagLabelBuilder setY(float y) {
            this.y = y;
            return this;
        }

        public TagLabelBuilder setFontMaxLine(int fontMaxLine) {
            this.fontMaxLine = fontMaxLine;
            return this;
        }

        public TagLabelBuilder setFontStyle(int fontStyle) {
            this.fontStyle = fontStyle;
            return this;
        }

        public TagLabelBuilder setWide(int wide) {
            this.wide = wide;
            return this;
        }

        public TagLabelBuilder setXM(int xM) {
            this.xM = xM;
            return this;
        }

        public TagLabelBuilder setYM(int yM) {
            this.yM = yM;
            return this;
        }

        public TagLabelBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public TagLabelBuilder setBarcodeHeight(int barcodeHeight) {
            this.barcodeHeight = barcodeHeight;
            return this;
        }

        public TagLabelBuilder setFormat(String format) {
            this.format = format;
            return this;
        }

        public TagLabelBuilder setTitleLabel(String titleLabel) {
            this.titleLabel = titleLabel;
            return this;
        }

        public TagLabelBuilder setReadable(boolean readable) {
            this.readable = readable;
            return this;
        }

        public TagLabelBuilder setMultiline(boolean multiline) {
            this.multiline = multiline;
            return this;
        }

        public TagLabelBuilder setBarcodeWidth(int barcodeWidth) {
            this.barcodeWidth = barcodeWidth;
            return this;
        }

        public TagLabelBuilder setOnlyPreview(boolean onlyPreview) {
            this.onlyPreview = onlyPreview;
            return this;
        }

        public TagLabelBuilder setX(float x) {
            this.x = x;
            return this;
        }

        public TagLabelBuilder setMaxLine(int maxLine) {
            this.maxLine = maxLine;
            return this;
        }

        public TagLabelBuilder setAlign(int align) {
            this.align = align;
            return this;
        }

        /**
         * Each build method with a kind writes itemsType on the builder itself before building.
         * That value then stays for later builds from the same builder.
         */
        public TagLabel buildBarcode() {
            itemsType="BARCODE";
            return new TagLabel(this);
        }
        public TagLabelBuilder setPrint(boolean print) {
            isPrint = print;
            return this;
        }

        public TagLabel buildLine() {
            itemsType="LINE";
            return new TagLabel(this);
        }

        public TagLabel buildRectangle() {
            itemsType="RECTANGLE";
            return new TagLabel(this);
        }

        public TagLabel buildText() {
            itemsType="TEXT";
            return new TagLabel(this);
        }

        /**
         * Keeps whatever itemsType is already set, which after toBuilder is the source label's
         * kind.
         */
        public TagLabel build() {

            return new TagLabel(this);
        }

        public TagLabel buildImage() {
            itemsType="IMAGE";
            return new TagLabel(this);
        }

        public TagLabelBuilder setHeight(float height) {
            this.height = height;
            return this;
        }

        public TagLabelBuilder setWidth(float width) {
            this.width = width;
            return this;
        }

        public TagLabelBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public TagLabelBuilder setNarrow(int narrow) {
            this.narrow = narrow;
            return this;
        }

        /**
         * 默认值设置
         */
        public void setDefaults() {
            // Resulting defaults are fontStyle 1, type Code128, narrow 2, wide 3, barcodeHeight
            // 50, readable true and format "%s". x, y, xM and yM are all 1, with fontHeight 9,
            // fontMaxLine 0, isPrint true and density 8. Other fields keep Java defaults (null, 0,
            // false). The method is public, so calling it again resets only these fields and
            // leaves the rest alone.
            fontStyle = 1;
            type = TagLabel.FORMAT_CODE_128;
            type = TagLabel.FORMAT_CODE_128;
            wide = 140;
            barcodeHeight = 50;
            readable = true;
            narrow = 2;
            wide = 3;
            format = "%s";
            x = 1;
            y = 1;
            xM = 1;
            yM = 1;
            font = "TSS24.BF2";
            fontHeight = 9;
            fontMaxLine = 0;
            this.isPrint = true;
            this.density =8;

        }


    }

}
