/*
 * Describes a product selection as parallel arrays, where index i in productIDs, productNames,
 * attributeIDs, isMandatoryAttributeList and the optional quantity or productNamesTypeID arrays
 * refers to the same product. The three-argument constructor allocates attribute and mandatory
 * arrays sized to productIDs. The two full constructors differ in whether quantity or
 * productNamesTypeID is set, and the other stays null. unitEntities is attached separately through
 * setUnit.
 */
package com.ixsalia.db.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductSelection implements Serializable {
    public long[] productIDs;
    public String[] productNames;
    public int selectCount;
    /**
     * Package-private with no accessor in this class.
     */
    double[] quantity;
    public String[] attributeIDs;//属性Id

    public long[] productNamesTypeID;//类别Id
    public ArrayList<ProductUnitEntity> unitEntities;

    public boolean[] isMandatoryAttributeList;//是否有强制属性
    public ProductSelection(long[] productIDs, String[] productNames, int selectCount) {
        // A null productIDs throws NullPointerException on length. The new arrays hold all null
        // IDs and all false flags, so isMandatoryAttribute returns false until a flag is set.
        this(productIDs, productNames, null, new String[productIDs.length], selectCount, new boolean[productIDs.length]);
    }

    public boolean isMandatoryAttribute() {
        // A missing flag list is treated as having no mandatory attributes.
        if (isMandatoryAttributeList == null) {
            return false;
        }
        // Any single true entry is enough; an empty array yields false.
        for (boolean isMandatory : isMandatoryAttributeList) {
            if (isMandatory) {
                return true;
            }
        }
        return false;
    }

    public void setUnit(ArrayList<ProductUnitEntity> unitEntities) {
        this.unitEntities = unitEntities;
    }

    public ProductSelection(
            long[] productIDs, String[] productNames,
            double[] quantity, String[] attributeIDs,
            int selectCount,
            boolean[] isMandatoryAttributeList) {
        this.productIDs = productIDs;
        this.productNames = productNames;
        this.selectCount = selectCount;
        this.quantity = quantity;
        this.attributeIDs = attributeIDs;
        this.isMandatoryAttributeList = isMandatoryAttributeList;
    }

    /**
     * Unlike the other full constructor, this one takes selectCount after the type IDs and leaves
     * quantity and unitEntities null.
     */
    public ProductSelection(final long[] productIDs, final String[] productNames, final long[] productNamesTypeID,
                            final int selectCount,
                            final String[] attributeIDs,
                            final boolean[] isMandatoryAttributeList) {
        this.productIDs = productIDs;
        this.productNames = productNames;
        this.attributeIDs = attributeIDs;
        this.isMandatoryAttributeList = isMandatoryAttributeList;
        this.productNamesTypeID = productNamesTypeID;
        this.selectCount = selectCount;
    }
}
