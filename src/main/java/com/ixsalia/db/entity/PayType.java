/*
 * Payment method shown as a dialog item, carrying a saved selection (selectedOld) and a working
 * selection (selectedNow) so a caller can toggle, check isChange and then persist. sava writes
 * selectedNow to DbQueryHelper, but only for the eight account IDs it lists. Account ID 10013
 * marks a custom pay type, whose own ID becomes the dialog item id. The constant
 * PAY_TYPE_ENTITY_NONE has ID 0, which is the value isNull checks.
 */
package com.ixsalia.db.entity;

import com.ixsalia.db.dialog.DialogItem;
import com.ixsalia.db.DbQueryHelper;

/**
 * 支付类型
 */
public class PayType implements DialogItem {
    /**
     * Sentinel with ID 0, so isNull returns true for it.
     */
    public static final PayType PAY_TYPE_ENTITY_NONE = new PayType(0, "",0,false);

    public int accountID;//支付类型
    public long ID;//支付方式id
    public boolean isOnLinePay;//是否在线支付
    public String paidString;
    public String name;
    public boolean selectedOld;
    public boolean selectedNow;
    public long specificPayTypeID;//指定支付方式的二级分类

    public int iconID;//支付方式图片
    public int textColorOrBackgroundID;//支付方式颜色、文字底色
    public int textIconfont;//文字图标

    public int textIconDefaultColor;//文字图标默认颜色
    public int textIconSelectColor;//选择文字图标颜色

    public int submitButtonStringID;//支付方式按钮文字id

    public PayType(long id, String text, int accountID, boolean selected) {
        isOnLinePay = false;
        this.ID = id;
        this.name = text;
        this.accountID = accountID;
        this.selectedOld = selected;
        // Both flags start equal, so isChange is false until toggle is called.
        this.selectedNow = selected;
    }

    public static boolean isNull(PayType payType) {
        // Only ID is checked, so any instance with ID 0 counts as empty; a null argument throws
        // NullPointerException.
        if (payType.ID == 0) {
            return true;
        }
        return false;
    }

    @Override
    public long getIdOfItem() {
        // Example: accountID 10013 with ID 42 returns 42; accountID 10010 with ID 42 returns
        // 10010.
        return accountID == 10013 ? ID : accountID;
    }

    @Override
    public CharSequence getTextOfDialogItem() {
        return name;
    }

    @Override
    public CharSequence getTextOfTextView() {
        return name;
    }

    public boolean isChange() {
        // True only after an odd number of toggles since construction.
        return selectedOld != selectedNow;
    }
    public void sava() {
        // Account IDs outside these eight branches are not written. selectedOld is not updated
        // here, so isChange keeps its value after saving.
        if(accountID == 10010){
            DbQueryHelper.getInstance().setPayType10010Selected(selectedNow);
        }else if(accountID == 10011){
            DbQueryHelper.getInstance().setPayType10011Selected(selectedNow);
        }else if(accountID == 10008){
            DbQueryHelper.getInstance().setPayType10008Selected(selectedNow);
        }else if(accountID == 10017){
            DbQueryHelper.getInstance().setPayType10017Selected(selectedNow);
        }else if(accountID == 10018){
            DbQueryHelper.getInstance().setPayType10018Selected(selectedNow);
        }else if(accountID == 10019){
            DbQueryHelper.getInstance().setPayType10019Selected(selectedNow);
        }else if(accountID == 10020){
            DbQueryHelper.getInstance().setPayType10020Selected(selectedNow);
        }else if(accountID == 10021){
            DbQueryHelper.getInstance().setPayType10021Selected(selectedNow);
        }
    }

    public boolean isCustomPayType() {
        return 10013 == accountID;
    }

    public boolean isForeignTradePayment(){
        // The five IDs 10017 to 10021 also each have their own save branch in sava.
        return accountID == 10017 || accountID == 10018 || accountID == 10019 || accountID == 10020 || accountID == 10021;
    }

    /**
     * switch selected state
     *
     * @return current state
     */
    public boolean toggle() {
        // The assignment expression yields the new value, which is returned.
        return selectedNow = !selectedNow;
    }

    @Override
    public String toString() {
        return "支付类型：" + accountID + ",具体类型：" + ID;
    }

}
