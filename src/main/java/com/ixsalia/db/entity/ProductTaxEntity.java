/*
 * Extends TaxRecord with an open/closed flag, an applicable-items code and a UI selection flag,
 * and presents the tax as a DialogItem by id and name. The shorter constructors chain into the
 * six-argument one with taxType 0 and applicableItems 0, and the three-argument one also sets
 * nIsClosed to 0. getfValue, getnType and getsName are aliases for the TaxRecord getters.
 */
package com.ixsalia.db.entity;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.dialog.DialogItem;
import com.ixsalia.util.helpers.StringUtils;
import java.io.Serializable;

public class ProductTaxEntity extends TaxRecord implements DialogItem, Cloneable, Serializable {
    //nIsClosed
    public final static int TAX_CLOSE = 1;
    public final static int TAX_OPEN = 0;
    //适用项
    public final static int ADD_PRICE  =0;
    public final static int INCULDE_PRICE  =1;
    public boolean isSelected;

    private int nIsClosed;//	是否关闭	number
    private int applicableItems; //适用项

    public int getApplicableItems() {
        return applicableItems;
    }

    public ProductTaxEntity(long id, String taxName, double taxPercent) {
        this(id, taxName, taxPercent, 0 , 0, 0);
    }
    public ProductTaxEntity(long id, String taxName, double taxPercent, int nIsClosed) {
        this(id, taxName, taxPercent, 0 , nIsClosed, 0);
    }

    public ProductTaxEntity(long id, String taxName, double taxPercent, int taxType, int nIsClosed, int applicableItems) {
        super(id, taxName, taxPercent,taxType);
        this.nIsClosed = nIsClosed;
        this.applicableItems = applicableItems;
    }

    /**
     * Only another ProductTaxEntity can be equal. id, type, name and percent decide equality;
     * nIsClosed, applicableItems, isSelected and taxPrice are ignored. Percent is compared with
     * !=, so 0.0 and -0.0 count as equal. A null taxName on this object throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProductTaxEntity)) {
            return false;
        }
        ProductTaxEntity taxEntity = (ProductTaxEntity) o;
        if(this.getId() != taxEntity.getId()){
            return false;
        }
        if(this.getnType() != taxEntity.getnType()){
            return false;
        }
        if(!this.getTaxName().equals(taxEntity.getTaxName())){
            return false;
        }
        if(this.getTaxPercent() != taxEntity.getTaxPercent()){
            return false;
        }
        return true;
   
    }

    public double getfValue() {
        return super.getTaxPercent();
    }

    /**
     * Returns true only when nIsClosed is 0 (TAX_OPEN); TAX_CLOSE or any other nonzero value gives
     * false.
     */
    public boolean getnIsClosed() {
        return this.nIsClosed == 0 ? true : false; // 启用时为true 关闭时为 false
    }

    public int getnType() {
        return super.getTaxType();
    }

    public String getsName() {
        return super.getTaxName();
    }

    @Override
    public long getIdOfItem() {
        return super.getId();
    }

    @Override
    public CharSequence getTextOfDialogItem() {
        return super.getTaxName();
    }

    @Override
    public CharSequence getTextOfTextView() {
        return super.getTaxName();
    }

    /**
     * 服务费税 是否有开启
     */
    public boolean isHasServerChargeTax(String mTaxName) {
       String dataSever_taxName = AppConfiguration.getInstance().getServerChargeTaxName();
        if (StringUtils.isBlank(dataSever_taxName)) {
            return  false;
        }
        return dataSever_taxName.contains(mTaxName);
    }

    @Override
    protected ProductTaxEntity clone() throws CloneNotSupportedException {
        return (ProductTaxEntity) super.clone();
    }
}
