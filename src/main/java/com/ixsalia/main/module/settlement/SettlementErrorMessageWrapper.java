/*
 * Holds the flags that block a settlement, shared through INSTANCE. Callers set each condition
 * through the public fields or the setters, and isSettlementAllowed combines them: settlement is
 * allowed only when all seven flags are false. Nothing here clears a flag, so once set it blocks
 * settlement until a caller sets it back to false.
 */
package com.ixsalia.main.module.settlement;

import android.content.Context;

import com.ixsalia.diamond.R;

/**
 * 本类功能: 收集并返回结算操作可能发生的错误
 */

public class SettlementErrorMessageWrapper {

    /**
     * Shared instance; every caller that goes through it sees and changes the same flags.
     */
    public static final SettlementErrorMessageWrapper INSTANCE = new SettlementErrorMessageWrapper();

    public boolean evakoCannotSettleError;
    /**
     * 是否使用了会员，且存在会员不能使用并结算的支付方式
     */
    public boolean useChainMemberCannotSettleError;
    /**
     * Has no getter; inside this class it is read only by isSettlementAllowed and toString.
     */
    public boolean discountError;
    /**
     * 是否使用了非无扣点支付方式
     */
    public boolean afterDicountPayError;
    /**
     * 支付方式第二行有2个支持扫码的支付方式
     */
    public boolean paidSecondTypeItemBothScanError;
    /**
     * 扫码支付方式与分组支付方式同时使用
     */
    public boolean paidSecondTypeItemScanWithGroupError;
    /**
     * 没有结账权限的店员不支持选择符合权限的结算方式
     */
    private boolean canSettlementWithRoleError;

    /**
     * Read from the db module's R, unlike getReceptionScanNotMessage, which uses the app's R; the
     * context must be able to resolve that resource.
     */
    public String getScanCodeGroupName(Context context) {
        return context.getString(com.ixsalia.db.R.string.pos_paytype_group_scancode);
    }

    public String getReceptionScanNotMessage(Context context) {
        return context.getString(R.string.pos_activity_settlement_reception_scan_not);
    }

    public boolean isEvakoCannotSettleError() {
        return evakoCannotSettleError;
    }

    public boolean isPaidSecondTypeItemBothScanError() {
        return paidSecondTypeItemBothScanError;
    }

    public void setPaidSecondTypeItemBothScanError(boolean paidSecondTypeItemBothScanError) {
        this.paidSecondTypeItemBothScanError = paidSecondTypeItemBothScanError;
    }

    public void setPaidSecondTypeItemScanWithGroupError(boolean paidSecondTypeItemScanWithGroupError) {
        this.paidSecondTypeItemScanWithGroupError = paidSecondTypeItemScanWithGroupError;
    }

    public void setUseChainMemberCannotSettleError(boolean useChainMemberCannotSettleError) {
        this.useChainMemberCannotSettleError = useChainMemberCannotSettleError;
    }

    public boolean isPaidSecondTypeItemScanWithGroupError() {
        return paidSecondTypeItemScanWithGroupError;
    }

    public boolean isUseChainMemberCannotSettleError() {
        return useChainMemberCannotSettleError;
    }

    @Override
    public String toString() {
        // Lists all seven flags, including canSettlementWithRoleError, which has no getter and is
        // visible elsewhere only through this text and isSettlementAllowed.
        return "SettlementErrorMessageWrapper{" +
                "evakoCannotSettleError=" + evakoCannotSettleError +
                ", isUseChainMemberCannotSettleError=" + useChainMemberCannotSettleError +
                ", discountError=" + discountError +
                ", afterDicountPayError=" + afterDicountPayError +
                ", PaidSecondTypeItemBothSacnError=" + paidSecondTypeItemBothScanError +
                ", PaidSecondTypeItemScanWithGroupError=" + paidSecondTypeItemScanWithGroupError +
                ", canSettlementWithRoleError=" + canSettlementWithRoleError +
                '}';
    }

    public void setAfterDicountPayError(boolean afterDicountPayError) {
        this.afterDicountPayError = afterDicountPayError;
    }

    public void setCanSettlementWithRoleError(boolean canSettlementWithRoleError) {
        this.canSettlementWithRoleError = canSettlementWithRoleError;
    }

    public void setDiscountError(boolean discountError) {
        this.discountError = discountError;
    }

    public void setEvakoCannotSettleError(boolean evakoCannotSettleError) {
        this.evakoCannotSettleError = evakoCannotSettleError;
    }

    /**
     * The check stops at the first flag that is true. For example, if only discountError is true
     * the result is false; with all flags false it is true.
     */
    public boolean isSettlementAllowed() {
        return !evakoCannotSettleError && !useChainMemberCannotSettleError && !discountError && !afterDicountPayError &&
                !paidSecondTypeItemBothScanError && !paidSecondTypeItemScanWithGroupError && !canSettlementWithRoleError;
    }

    public boolean isAfterDicountPayError() {
        return afterDicountPayError;
    }
}
