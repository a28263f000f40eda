package com.ixsalia.db.entity;

import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.db.dialog.DialogItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product as the till sells it: id, names, price and member price, stock quantity, status,
 * product type and category, with its unit, attribute rules (tastes), taxes and specifications
 * (the portions of a multi-portion product).
 */
public class ProductEntity implements Serializable, Cloneable, DialogItem {
    /** Status of a product on sale. */
    public static final int STATUS_NORMAL = 600001;

    public long ID;
    public String name;
    public String name2;
    public String nameOfListShow;
    public double price;
    public String priceString;
    public double memberPrice;
    public double stockPrice;
    public double costPrice;
    public double quantity;
    public int status = STATUS_NORMAL;
    public long typeID;
    public int category;
    public String code = "";
    public transient String itemNo;
    public String attributeGroupID = "";
    public String groupName;
    public int priceType;
    public int numberDecimal = 2;
    public long specificationId;
    /** The description shown with the product on a held order's lines. */
    public String productDescription;
    public long dateTime;
    public transient long oid;
    public long supplierId;
    public boolean isSellOff;
    /** Not sold out: the product may be added to an order. */
    public boolean isNormal = true;
    public boolean isWeightFlag;
    public boolean isNoLongerSold;
    public boolean isNotAllowSold;
    public boolean isMandatorySelect;
    public transient boolean isDeleteAll;
    public ArrayList<ProductAttributeRuleEntity> tastesEntities = new ArrayList<>();

    private String sSpareField1 = "";
    private String sTaste = "";
    private double weightExtra;
    private boolean partInMemberPoint = true;
    private boolean fromPendingOrder;
    private boolean pack;
    private boolean productOfMealSet;
    private ProductUnitEntity productUnitEntity;
    private boolean platformVerification;
    private ArrayList<ProductEntity> specificationEntities;
    private transient List<ProductTaxEntity> taxList = new ArrayList<>();
    private CertificateV2 certificatesV2;
    private transient long scanorderItemId;
    private boolean allowedGiftAmountPay = true;

    public ProductEntity(long id, String name, String name2, double price, double quantity, int status, long typeID,
                         String code, double memberPrice, String sSpareField1, double stockPrice) {
        this.ID = id;
        this.name = name;
        this.name2 = name2;
        this.price = price;
        this.quantity = quantity;
        this.status = status;
        this.typeID = typeID;
        this.code = code;
        this.memberPrice = memberPrice;
        this.sSpareField1 = sSpareField1;
        this.stockPrice = stockPrice;
        // Shown in lists as ProductTypeEntity does: name2 when it is set, differs and the second name is shown, else name.
        this.nameOfListShow = name2 == null || name2.isEmpty() || name2.equals(name) || !DbQueryHelper.getDbHelper().isShowSecondName() ? name : name2;
    }

    public ProductEntity(long id, String name, String name2, double price, double quantity, int status, long typeID,
                         String code, double memberPrice, String sSpareField1, int category, double stockPrice) {
        this(id, name, name2, price, quantity, status, typeID, code, memberPrice, sSpareField1, stockPrice);
        this.category = category;
    }

    /** A portion of a multi-portion product: its name2 is the parent's name. */
    public ProductEntity(long id, String name, String name2, double price, double quantity, String code, double memberPrice) {
        this(id, name, name2, price, quantity, STATUS_NORMAL, 0L, code, memberPrice, "", 0.0);
    }

    public ProductEntity(long id, String name, String name2, double quantity, int status, long typeID) {
        this(id, name, name2, 0.0, quantity, status, typeID, "", 0.0, "", 0.0);
    }

    public ProductEntity(long id, String name, String name2, int status, long typeID) {
        this(id, name, name2, 0.0, status, typeID);
    }

    public ProductEntity(long id, String name, double quantity) {
        this(id, name, "", quantity, STATUS_NORMAL, 0L);
    }

    /** A copy of another product (a shallow one: lists are shared). */
    public ProductEntity(ProductEntity other) {
        ID = other.ID;
        name = other.name;
        name2 = other.name2;
        nameOfListShow = other.nameOfListShow;
        price = other.price;
        priceString = other.priceString;
        memberPrice = other.memberPrice;
        stockPrice = other.stockPrice;
        costPrice = other.costPrice;
        quantity = other.quantity;
        status = other.status;
        typeID = other.typeID;
        category = other.category;
        code = other.code;
        itemNo = other.itemNo;
        attributeGroupID = other.attributeGroupID;
        groupName = other.groupName;
        priceType = other.priceType;
        numberDecimal = other.numberDecimal;
        specificationId = other.specificationId;
        productDescription = other.productDescription;
        dateTime = other.dateTime;
        oid = other.oid;
        supplierId = other.supplierId;
        isSellOff = other.isSellOff;
        isNormal = other.isNormal;
        isWeightFlag = other.isWeightFlag;
        isNoLongerSold = other.isNoLongerSold;
        isNotAllowSold = other.isNotAllowSold;
        isMandatorySelect = other.isMandatorySelect;
        isDeleteAll = other.isDeleteAll;
        tastesEntities = other.tastesEntities;
        sSpareField1 = other.sSpareField1;
        sTaste = other.sTaste;
        weightExtra = other.weightExtra;
        partInMemberPoint = other.partInMemberPoint;
        fromPendingOrder = other.fromPendingOrder;
        pack = other.pack;
        productOfMealSet = other.productOfMealSet;
        productUnitEntity = other.productUnitEntity;
        platformVerification = other.platformVerification;
        specificationEntities = other.specificationEntities;
        taxList = other.taxList;
        certificatesV2 = other.certificatesV2;
        allowedGiftAmountPay = other.allowedGiftAmountPay;
    }

    public long getID() { return ID; }
    public String getName() { return name; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public String getPriceString() { return priceString; }
    public double getMemberPrice() { return memberPrice; }
    public void setMemberPrice(double memberPrice) { this.memberPrice = memberPrice; }
    public double getStockPrice() { return stockPrice; }
    public double getCostPrice() { return costPrice; }
    public double getQuantity() { return quantity; }
    public void setQuantity(double quantity) { this.quantity = quantity; }
    public long getTypeID() { return typeID; }
    public int getCategory() { return category; }
    public String getAttributeGroupID() { return attributeGroupID; }
    public void setAttributeGroupID(String attributeGroupID) { this.attributeGroupID = attributeGroupID; }
    public void setPriceType(int priceType) { this.priceType = priceType; }
    public int getPriceType() { return priceType; }
    /** The price is set at the sale (price type 1), not fixed. */
    public boolean isTempPrice() { return priceType == 1; }

    @Override
    public long getIdOfItem() { return ID; }

    @Override
    public CharSequence getTextOfDialogItem() { return name; }

    @Override
    public CharSequence getTextOfTextView() { return name; }

    /** The specification (portion) of the id among this product's specifications, else null. */
    public ProductEntity findProductBySelectProductId(long productId) {
        if (specificationEntities != null) {
            for (ProductEntity specification : specificationEntities) {
                if (specification.ID == productId) return specification;
            }
        }
        return null;
    }

    /** The chosen specification (getSpecificationId) among this product's specifications, else null. */
    public ProductEntity findProductBySelectProductId() { return findProductBySelectProductId(specificationId); }
    public String getProductName() { return name; }
    /** Whether a member's gift (bonus) balance may pay for this product. */
    public boolean isAllowedGiftAmountPay() { return allowedGiftAmountPay; }
    public void setAllowedGiftAmountPay(boolean allowedGiftAmountPay) { this.allowedGiftAmountPay = allowedGiftAmountPay; }
    public long getSpecificationId() { return specificationId; }
    /** The id of the product actually sold: its specification's when it has one, else its own. */
    public long getReallyID() { return specificationId > 0 ? specificationId : ID; }
    public void setSpecificationId(long specificationId) { this.specificationId = specificationId; }
    public String getProductDescription() { return productDescription; }
    public void setProductDescription(String productDescription) { this.productDescription = productDescription; }
    public long getDateTime() { return dateTime; }
    public void setDateTime(long dateTime) { this.dateTime = dateTime; }
    public void setOid(long oid) { this.oid = oid; }
    public long getSupplierId() { return supplierId; }
    public void setSellOff(boolean sellOff) { isSellOff = sellOff; isNormal = !sellOff; }
    public boolean isWeightFlag() { return isWeightFlag; }
    public void setWeightFlag(boolean weightFlag) { isWeightFlag = weightFlag; }
    public String getsSpareField1() { return sSpareField1; }
    public void setsSpareField1(String sSpareField1) { this.sSpareField1 = sSpareField1; }
    public String getsTaste() { return sTaste; }
    public void setsTaste(String sTaste) { this.sTaste = sTaste; }
    public double getWeightExtra() { return weightExtra; }
    public void setWeightExtra(double weightExtra) { this.weightExtra = weightExtra; }
    public boolean isPartInMemberPoint() { return partInMemberPoint; }
    public void setPartInMemberPoint(boolean partInMemberPoint) { this.partInMemberPoint = partInMemberPoint; }
    public boolean isFromPendingOrder() { return fromPendingOrder; }
    public void setFromPendingOrder(boolean fromPendingOrder) { this.fromPendingOrder = fromPendingOrder; }
    public boolean isPack() { return pack; }
    public void setPack(boolean pack) { this.pack = pack; }
    /** A meal set (category 2), whose parts follow it as products of the meal set. */
    public boolean isMealSet() { return category == 2; }
    public boolean isProductOfMealSet() { return productOfMealSet; }
    public void setProductOfMealSet(boolean productOfMealSet) { this.productOfMealSet = productOfMealSet; }
    public ProductUnitEntity getProductUnitEntity() { return productUnitEntity; }
    public void setProductUnitEntity(ProductUnitEntity productUnitEntity) { this.productUnitEntity = productUnitEntity; }
    public ArrayList<ProductEntity> getSpecificationEntities() { return specificationEntities; }
    /** The id of the product's unit, 0 when it has none (the product dialog preselects it). */
    public long getUnitId() { return productUnitEntity == null ? 0 : productUnitEntity.getId(); }
    /** Whether the product takes part in the platform's verification (the product dialog's switch). */
    public boolean isPlatformVerification() { return platformVerification; }
    public void setSpecificationEntities(ArrayList<ProductEntity> specificationEntities) { this.specificationEntities = specificationEntities; }
    public List<ProductTaxEntity> getTaxList() { return taxList; }
    public void setTaxList(List<ProductTaxEntity> taxList) { this.taxList = taxList; }
    public CertificateV2 getCertificatesV2() { return certificatesV2; }
    public void setCertificatesV2(CertificateV2 certificatesV2) { this.certificatesV2 = certificatesV2; }
    public ArrayList<ProductAttributeRuleEntity> getAttributeRuleEntities() { return tastesEntities; }
    public void setAttributeRuleEntities(ArrayList<ProductAttributeRuleEntity> rules) { tastesEntities = rules; }

    /** The names of the chosen attribute rules (tastes), comma-separated. */
    public StringBuilder getAttributeRuleNames() {
        StringBuilder names = new StringBuilder();
        if (tastesEntities != null) {
            for (ProductAttributeRuleEntity rule : tastesEntities) {
                if (names.length() > 0) names.append(',');
                names.append(rule.name);
            }
        }
        return names;
    }

    /** A product with portions (specifications) to choose from. */
    public boolean isMultipleProduct() {
        return specificationEntities != null && !specificationEntities.isEmpty();
    }

    /** The table-time fee that opened tables add as product 6. */
    public boolean isTableCost() { return ID == 6L; }
    public boolean isOpenTable() { return isTableCost(); }

    /** The specification (portion) of this product with the given id, or null. */
    public ProductEntity obtProductItemOfMealSet(long id, String name) {
        if (specificationEntities != null) {
            for (ProductEntity p : specificationEntities) {
                if (p.ID == id || (name != null && name.equals(p.name))) return p;
            }
        }
        return null;
    }

    /** The item id that a scan order gave this product. */
    public long getScanorderItemId() { return scanorderItemId; }
    public void setScanorderItemId(long scanorderItemId) { this.scanorderItemId = scanorderItemId; }

    /** Takes the price, names and portions of another (multi-portion) product. */
    public void updateMultipleProduct(ProductEntity other) {
        price = other.price;
        memberPrice = other.memberPrice;
        name2 = other.name2;
        specificationId = other.specificationId;
        productDescription = other.productDescription;
        specificationEntities = other.specificationEntities;
    }

    @Override
    public ProductEntity clone() throws CloneNotSupportedException {
        return (ProductEntity) super.clone();
    }

    @Override
    public String toString() {
        return name;
    }
}
