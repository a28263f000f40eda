/*
 * Holds a label template: its id, sort order, name, size, paper layout, background, thumbnail and
 * list of labels. Moshi annotations map these fields to JSON keys, and the class is Serializable.
 * Instances come only from PrintTemplateBuilder through the private constructor. toBuilder and
 * replaceContentToBuilder produce new templates whose labels are rebuilt through TagLabel's
 * builder while the paper layout object is shared. equals and hashCode compare the same nine
 * fields, and haveItem searches the labels by name.
 */
package com.ixsalia.template;

import android.text.TextUtils;

import com.ixsalia.util.helpers.CollectionUtils;
import com.ixsalia.util.objects.ObjectEquality;
import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrintTemplate implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id and sort number are final; every other field stays public and mutable.
     */
    @Json(name="tagTemplateID")
    public final long tagTemplateID;

    @Json(name="tagTemplateSortNo")
    public final int tagTemplateSortNo;

    @Json(name = "tagTemplateName")
    public String tagTemplateName;

    @Json(name = "sizeWidth")
    public int sizeWidth;
    @Json(name="sizeHigh")
    public int sizeHigh;

    @Json(name="gapType")
    public PaperLayout gapType;

    @Json(name="background")
    public String background;

    @Json(name = "thumbnail")
    //缩略图
    public String thumbnail;

    /**
     * Non-null for every builder-made instance, because the constructor appends into this list
     * rather than adopting the builder's list.
     */
    @Json(name="labelList")
    public List<TagLabel> labelList = new ArrayList<>();

    /**
     * Returns a new template and leaves the source untouched: a label whose labelName is non-empty
     * and is a key in map takes that value as content, so map {price=9.90} gives the label named
     * price the content 9.90, while unnamed and unmatched labels are only rebuilt; a key mapped to
     * null sets content to null.
     */
    public static PrintTemplate replaceContentToBuilder(PrintTemplate template, HashMap<String, String> map) {
        List<TagLabel> mNewTagLabelList = new ArrayList<>();
        for (TagLabel item : template.labelList) {
            TagLabel clone;
            if (!TextUtils.isEmpty(item.labelName) && map.containsKey(item.labelName)) {
                final TagLabel.TagLabelBuilder builder = TagLabel.toBuilder(item);
                builder.setContent(map.get(item.labelName));
                clone = builder.build();
            } else {
                clone = TagLabel.toBuilder(item).build();
            }
            mNewTagLabelList.add(clone);
        }

        // Copies the same fields as toBuilder; gapType is passed by reference, so both templates
        // share one PaperLayout.
        final PrintTemplateBuilder builder = new PrintTemplateBuilder();
        builder.templateName(template.tagTemplateName);
        builder.sortNo(template.tagTemplateSortNo);
        builder.templateId(template.tagTemplateID);
        builder.width(template.sizeWidth);
        builder.height(template.sizeHigh);
        builder.gapType(template.gapType);
        builder.background(template.background);
        builder.thumbnail(template.thumbnail);
        builder.labelList(mNewTagLabelList);

        return builder.build();
    }

    /**
     * Prefills a builder with rebuilt labels held in a new list, so edits to that list do not
     * reach this template's list.
     */
    public static PrintTemplateBuilder toBuilder(PrintTemplate printTemplate) {
        final List<TagLabel> labelsClone = new ArrayList<>();
        for (TagLabel labelV2 : printTemplate.labelList) {
            final TagLabel clone = TagLabel.toBuilder(labelV2).build();
            labelsClone.add(clone);
        }

        final PrintTemplateBuilder builder = new PrintTemplateBuilder();
        builder.sortNo(printTemplate.tagTemplateSortNo);
        builder.templateId(printTemplate.tagTemplateID);
        builder.templateName(printTemplate.tagTemplateName);
        builder.width(printTemplate.sizeWidth);
        builder.height(printTemplate.sizeHigh);
        builder.gapType(printTemplate.gapType);
        builder.background(printTemplate.background);
        builder.thumbnail(printTemplate.thumbnail);
        builder.labelList(labelsClone);
        return builder;
    }

    private PrintTemplate(PrintTemplateBuilder builder) {
        this.tagTemplateSortNo = builder.sortNo;
        this.tagTemplateID = builder.templateId;
        this.tagTemplateName = builder.templateName;
        this.sizeWidth = builder.width;
        this.sizeHigh = builder.height;
        this.gapType = builder.gapType;
        this.background = builder.background;
        this.thumbnail = builder.thumbnail;
        // addAll copies the elements into this instance's own list, so later changes to the list
        // handed to labelList() do not alter the built template; a null list throws here.
        this.labelList.addAll(builder.labelList);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The class must match exactly, so a subclass instance never equals a PrintTemplate.
        if (obj == null || PrintTemplate.class != obj.getClass()) return false;
        PrintTemplate that = (PrintTemplate) obj;
        return tagTemplateSortNo == that.tagTemplateSortNo
                && tagTemplateID == that.tagTemplateID
                && sizeWidth == that.sizeWidth
                && sizeHigh == that.sizeHigh
                && ObjectEquality.equal(tagTemplateName, that.tagTemplateName)
                && ObjectEquality.equal(background, that.background)
                && ObjectEquality.equal(gapType, that.gapType)
                && ObjectEquality.equal(labelList, that.labelList)
                && ObjectEquality.equal(thumbnail, that.thumbnail);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal templates get equal hashes; because these
        // fields are mutable, changing one after storing the template in a hash-based collection
        // changes its hash.
        return ObjectEquality.hash(tagTemplateSortNo, tagTemplateID, tagTemplateName, background, sizeWidth, sizeHigh, gapType, labelList, thumbnail);
    }

    public boolean haveItem(String labelName) {
        // True when find returns a label whose labelName equals the given name according to
        // ObjectEquality.equal.
        return CollectionUtils.find(labelList, tagLabelV2 -> ObjectEquality.equal(tagLabelV2.labelName, labelName)) != null;
    }

    /**
     * Fields start at zero, null and an empty list; without gapType or useDefaultGap the template
     * gets a null gapType, which LabelCommandBuilder dereferences.
     */
    public final static class PrintTemplateBuilder {
        private long templateId;
        private String templateName;
        private int sortNo;
        private int width;
        private int height;
        private String thumbnail;
        private PaperLayout gapType;
        public String background;
        private List<TagLabel> labelList = new ArrayList<>();

        public PrintTemplateBuilder templateId(long templateID) {
            this.templateId = templateID;
            return this;
        }

        public PrintTemplateBuilder templateName(String tagTemplateName) {
            this.templateName = tagTemplateName;
            return this;
        }

        public PrintTemplateBuilder sortNo(int sortNo) {
            this.sortNo = sortNo;
            return this;
        }

        public PrintTemplateBuilder height(int height) {
            this.height = height;
            return this;
        }

        public PrintTemplateBuilder width(int width) {
            this.width = width;
            return this;
        }

        public PrintTemplateBuilder thumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public PrintTemplateBuilder background(String background) {
            this.background = background;
            return this;
        }

        /**
         * Requests paper type 0 with a gap height of 2, which LabelCommandBuilder sends as the
         * label size followed by a gap of 2.
         */
        public PrintTemplateBuilder useDefaultGap() {
            final PaperLayout.Builder gapTypeBuilder = new PaperLayout.Builder();
            gapTypeBuilder.setPaperType(0);
            gapTypeBuilder.setGapHeight(2);
            return gapType(gapTypeBuilder.build());
        }

        public PrintTemplateBuilder gapType(PaperLayout gapType) {
            this.gapType = gapType;
            return this;
        }

        public PrintTemplateBuilder labelList(List<TagLabel> labelList) {
            // Stores the caller's list itself; the copy is made in the constructor.
            this.labelList = labelList;
            return this;
        }

        public PrintTemplate build() {
            return new PrintTemplate(this);
        }
    }

}
