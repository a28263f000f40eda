/*
 * Holds a named group of TagLabel entries with show and checked flags, which Moshi maps through
 * the @Json names. Both static factories walk the source's labels, rebuild each one with
 * TagLabel.toBuilder, and load the results into a new LabelGroupBuilder. The caller therefore gets
 * a builder holding new TagLabel objects, not the source's own. Groups made in code come from
 * LabelGroupBuilder.build, which calls the private constructor.
 */
package com.ixsalia.template;

import android.text.TextUtils;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分装标签渲染模板标签集合
 */
public class LabelGroup implements Serializable, Cloneable {

    private static final long serialVersionUID = 1;


    @Json(name = "labelList")
    public ArrayList<TagLabel> labelList = new ArrayList<>();  // label实体类 集合
    @Json(name = "checkName")
    public String checkName; // 模板名
    @Json(name = "isShow")
    public boolean isShow;//是否显示
    @Json(name = "isChecked")
    public boolean isChecked;//是否选中

    /**
     * Copies entity into a builder and swaps label content along the way. A label whose labelName
     * is non-empty and is a key of change gets change's value as its content; every other label is
     * copied as is. Example: change {"price":"9.90"} with labels "price" and "title" gives "price"
     * with content "9.90" and "title" unchanged. change must be non-null once any label has a
     * non-empty name.
     */
    public static LabelGroupBuilder replaceContentToBuilder(LabelGroup entity, HashMap<String,String> change) {
        LabelGroupBuilder builder=new LabelGroupBuilder();
        builder.setCheckName(entity.checkName);
        builder.setShow(entity.isShow);
        builder.setChecked(entity.isChecked);
        for (TagLabel tag:entity.labelList){
            TagLabel tagLabel;
            if(!TextUtils.isEmpty(tag.labelName)&&change.containsKey(tag.labelName)){
                TagLabel.TagLabelBuilder tagBuilder = TagLabel.toBuilder(tag);
                tagBuilder.setContent(change.get(tag.labelName));
                tagLabel = tagBuilder.build();
            }else {
                TagLabel.TagLabelBuilder tagBuilder = TagLabel.toBuilder(tag);
                tagLabel = tagBuilder.build();
            }
            builder.addLabel(tagLabel);
        }
        return builder;
    }


    /**
     * Makes the same copy as replaceContentToBuilder, but every label keeps its own content.
     */
    public static LabelGroupBuilder toBuilder(LabelGroup entity) {
        LabelGroupBuilder builder=new LabelGroupBuilder();
        builder.setCheckName(entity.checkName);
        builder.setShow(entity.isShow);
        builder.setChecked(entity.isChecked);
        for (TagLabel tag:entity.labelList){
            TagLabel.TagLabelBuilder tagBuilder = TagLabel.toBuilder(tag);
            builder.addLabel(tagBuilder.build());
        }
        return builder;

    }

    /**
     * Two groups are equal when both flags, checkName and labelList match. List equality goes
     * element by element through TagLabel.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || LabelGroup.class != obj.getClass()) {
            return false;
        }
        LabelGroup that = (LabelGroup) obj;
        if (this.isShow != that.isShow) return false;
        if (this.isChecked != that.isChecked) return false;
        if (this.checkName != null ?!this.checkName.equals(that.checkName)
                :that.checkName != null) return false;
        return labelList != null ?labelList.equals(that.labelList)
                :that.labelList == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields equals compares, using the usual 31-multiplier pattern.
        int result = checkName != null ? checkName.hashCode() : 0;
        result = 31 * result + (isShow ? 1 : 0);
        result = 31 * result + (isChecked ? 1 : 0);
        result = 31 * result + (labelList != null ? labelList.hashCode() : 0);

        return result;
    }

    /**
     * builder 类
     */
    public static final class LabelGroupBuilder {
        private String checkName;

        private boolean isShow;
        private boolean isChecked;

        private List<TagLabel> labels = new ArrayList<>();

        public LabelGroupBuilder() {
        }
        public LabelGroupBuilder setCheckName(String checkName) {
            this.checkName = checkName;
            return this;
        }
        public LabelGroupBuilder setShow(boolean show) {
            isShow = show;
            return this;
        }
        public LabelGroupBuilder setChecked(boolean checked) {
            isChecked = checked;
            return this;
        }
        /**
         * Clears only the two flags; checkName and the labels added so far stay.
         */
        public LabelGroupBuilder reset() {
            this.isShow = false;
            this.isChecked = false;
            return this;
        }
        public LabelGroupBuilder addLabel(TagLabel label) {
            this.labels.add(label);
            return this;
        }
        /**
         * The built group gets its own list filled with the builder's labels, so later addLabel
         * calls do not change it. The TagLabel objects themselves are shared between the two.
         */
        public LabelGroup build() {
            return new LabelGroup(this);
        }
    }

    private LabelGroup(LabelGroupBuilder builder) {
        this.checkName = builder.checkName;
        this.isShow = builder.isShow;
        this.isChecked = builder.isChecked;
        // labelList is already an empty ArrayList from its declaration, so addAll appends to it.
        this.labelList.addAll(builder.labels);
    }


}
