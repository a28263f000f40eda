/*
 * Holds one selectable product attribute (name, quantity, type code and unit value inherited from
 * ProductAttribute), plus static helpers that work over lists of these attributes. The type code
 * drives most behaviour. formatValue picks a sign or a percent for the display text, the price
 * helpers count only types 0 and 4, and the click methods decide which types may go above quantity
 * 1. A list can be snapshotted with getSelectedData, and its quantities can later be restored from
 * that snapshot with mergeData, which matches entries by id.
 */
package com.ixsalia.db.entity;

import androidx.annotation.Keep;

import com.ixsalia.util.helpers.NumberFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 商品属性规则实体
 */
@Keep
public class ProductAttributeRuleEntity extends ProductAttribute implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as true for every new instance; no code in this class changes it.
     */
    public boolean isCanRemove=true; //是否可以删除

    public long id;
    public String coding = "";
    public String groupName; //属性组名称
    public long groupTypeID; //属性组标题ID
    public boolean isDefault; //对应设置规则中的启用属性复选框
    public boolean isEditCheck; //对应属性checkbox
    public boolean isDefaultSelect;//商品添加属性中，默认选中
    //商品编辑页属性，是否单选多选
    public boolean isAllowMultipleSelect;
    public static final String[] PRODUCT_ATTRIBUTE_RULE = {"0", "4", "3"};
    public String valueShow;

    /**
     * 零售 小计规则
     */
    public static final String[] PRODUCT_ATTRIBUTE_RULE_OF_REAIL = {"0", "1", "2", "3"};

    /**
     * Builds a slash-joined label from the entries with a non-zero quantity, adding "x" and the
     * count when the quantity is not 1. For example, A with qty 1, B with qty 2 and C with qty 0
     * give "A/Bx2". Null or empty input gives "".
     */
    @Deprecated
    public static String getNames(ArrayList<ProductAttributeRuleEntity> attributes) {
        if (attributes == null || attributes.isEmpty()) {
            return "";
        } else {
            StringBuilder names = new StringBuilder();
            for (ProductAttributeRuleEntity attribute : attributes) {
                if (attribute.qty != 0) {
                    names.append(attribute.name)
                            .append(attribute.qty == 1 ? "" : "x" + attribute.qty)
                            .append("/");
                }
            }
            // The loop leaves one trailing "/" after the last entry, and this line drops it; the
            // guard stops an all-zero list from deleting from an empty builder.
            if (names.length() > 0)
                names.deleteCharAt(names.length() - 1);
            return names.toString();
        }
    }

    /**
     * Builds the same label as the deprecated overload, but writes it into a caller-supplied
     * builder that is cleared first, so the builder can be reused across calls. A null builder is
     * replaced by a fresh one. The builder is returned even for null or empty input, and then it
     * holds nothing.
     */
    public static StringBuilder getNames(StringBuilder names, ArrayList<ProductAttributeRuleEntity> attributes) {
        if (names == null) {
            names = new StringBuilder();
        } else {
            names.setLength(0);
        }
        if (attributes != null && !attributes.isEmpty()) {
            for (ProductAttributeRuleEntity attribute : attributes
            ) {
                if (attribute.qty != 0) {
                    names.append(attribute.name)
                            .append(attribute.qty == 1 ? "" : "x" + attribute.qty)
                            .append("/");
                }
            }
            if (names.length() > 0) {
                names.deleteCharAt(names.length() - 1);
            }
        }
        return names;
    }

    /**
     * Sums value times quantity over entries of type 0 or 4 only. For example, value 2.5 with qty
     * 3 adds 7.5, while a type 1 entry adds nothing. A null list throws from the for-each.
     */
    public static double calculationValueOnlyPlus(ArrayList<ProductAttributeRuleEntity> attributes) {
        double s = 0;
        for (ProductAttribute attribute : attributes) {
            if (attribute.typeID == 0 || attribute.typeID == 4) {
                s += attribute.value * attribute.qty;
            }
        }
        return s;
    }

    public ProductAttributeRuleEntity(long id,String name, int qty, long typeID,  double value) {
        this(id,name, qty, typeID, value, "");
    }

    /**
     * groupName is set after delegating, so it is the only field this overload adds.
     */
    public ProductAttributeRuleEntity(long id,String name, int qty, long typeID, String groupName, double value) {
        this(id,name, qty, typeID, value, "");
        this.groupName = groupName;
    }

    /**
     * Every constructor ends here; formatValue must run after super has stored value and typeID,
     * because it reads both.
     */
    public ProductAttributeRuleEntity(long id,String name, int qty, long typeID, double value, String coding) {
        super(typeID, name, value, qty, coding);
        this.id = id;
        formatValue();
    }

    /***
     * 格式化显示值
     */
    public void formatValue() {
        String valueStr = NumberFormatter.formatObjectGrouped(null, this.value, true, false);

		// Types 0 and 4 get a leading plus, type 1 a minus, type 2 the bare number and type 3 a
		// trailing percent; any other type leaves valueShow unchanged, which is null for a fresh
		// instance.
		if (typeID == 0) {
			valueShow = "+" + valueStr;
		} else if (typeID == 1) {
			valueShow = "-" + valueStr;
		} else if (typeID == 2) {
			valueShow = valueStr;
		} else if (typeID == 3) {
			valueShow = valueStr + "%";
		} else if (typeID == 4) {
			valueShow = "+" + valueStr;
		}
    }

    /**
     * discount is a percentage: value 10, discount 80 and qty 2 give 10 * 80 / 100 * 2 = 16. Types
     * other than 0 and 4 contribute 0.
     */
    public double getAmountByDiscount(double discount) {
        if (typeID == 0 || typeID == 4) {
            return value * discount / 100 * qty; //折扣 * 单个的属性金额 * 数量
        }
        return 0;
    }

    /**
     * Per-unit form of getAmountByDiscount, without the quantity factor.
     */
    public double getPriceByDiscount(double discount) {
        if (typeID == 0 || typeID == 4) {
            return value * discount / 100; //折扣 * 单个的属性金额
        }
        return 0;
    }

    /**
     * Raises the quantity by one and reports whether it did. Any type can go from 0 to 1, but only
     * types 0 and 1 keep counting up; every other type stays at 1 and returns false.
     */
    public boolean performClick() {
        if (qty == 0) { // 没有，有
            qty++;
            return true;
        } else if (typeID == 0 || typeID == 1) { // 大于等于1
            qty++;
            return true;
        }
        return false;
    }

    /**
     * 给商品属性操作
     */
    public boolean performAttributeClick() {
        // Stricter than performClick: after the first click only type 0 keeps counting, so type 1
        // stops at 1.
        if (qty == 0) { // 没有，有
            qty++;
            return true;
        } else if (typeID == 0) {
            qty++;
            return true;
        }
        return false;
    }


    /**
     * Returns clones of the entries whose qty is above 0, so later quantity changes in the source
     * list do not reach the result. An element can be null if super.clone throws.
     */
    public static ArrayList<ProductAttributeRuleEntity> getSelectedData(ArrayList<ProductAttributeRuleEntity> attributes) {
        ArrayList<ProductAttributeRuleEntity> attributeVector = new ArrayList<ProductAttributeRuleEntity>();
        for (ProductAttributeRuleEntity attribute : attributes) {
            if (attribute.qty > 0) {
                attributeVector.add(attribute.clone());
            }
        }
        return attributeVector;
    }

    /**
     * 用backupData中相同id的数量覆盖现有数量，找不到则置为0
     *
     * @param attributes
     * @param backupData
     */
    public static void mergeData(ArrayList<ProductAttributeRuleEntity> attributes, ArrayList<ProductAttributeRuleEntity> backupData) {
        boolean findData;
        // For each entry, the first backup entry with the same id wins; with a null backup, every
        // quantity becomes 0. The scan is nested, so its cost grows with the product of both list
        // sizes.
        for (ProductAttributeRuleEntity attribute : attributes) {
            findData = false;
            if (backupData != null) {
                for (ProductAttributeRuleEntity attributeClone : backupData) {
                    if (attributeClone.id == attribute.id) {
                        findData = true;
                        attribute.qty = attributeClone.qty;
                        break;
                    }
                }
            }
            if (!findData) {
                attribute.qty = 0;
            }
        }
    }


    /**
     * Joins every given string with "/" and filters nothing out; null or empty input gives "".
     */
    public static String getAttributeNames(ArrayList<String> attibuteGroups) {
        if (attibuteGroups == null || attibuteGroups.isEmpty()) {
            return "";
        } else {
            StringBuilder names = new StringBuilder();
            for (String attribute : attibuteGroups) {
                names.append(attribute)
                     .append("/");
            }
            if (names.length() > 0)
                names.deleteCharAt(names.length() - 1);
            return names.toString();
        }
    }

    /**
     * Returns null instead of throwing if super.clone fails, so callers such as getSelectedData
     * may receive null.
     */
    @Override
    public ProductAttributeRuleEntity clone() {
        ProductAttributeRuleEntity as = null;
        try {
            as = (ProductAttributeRuleEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return as;
    }

}
