/*
 * Models a business partner record on top of VipEntity, adding an opening debt (oldAmount) and a
 * received amount that are final and fixed at construction. Each constructor sets both together
 * with newAmount and belongShopID. The first two pass the member details and a fixed 100.0 to the
 * VipEntity constructor, while the short one relies on VipEntity's no-argument constructor. The
 * setVipInfo overloads later overwrite the mutable member details.
 */
package com.ixsalia.db.entity;

/**
 * 商业伙伴
 */
public class BpartnerDocEntity extends VipEntity {
    /**
     * 期初欠款
     */
    public final double oldAmount;
    /**
     * 经过折扣算出来的金额
     */
    public final double received;

    public BpartnerDocEntity(long id, String card, String phone, String name, double balance, int point,
                             double oldAmount, double newAmount, int belongShopID) {
        // chargeAmount and received are pinned to zero here; only the eleven-argument constructor
        // accepts them.
        super(id, card, phone, name, balance, 100.0, point, belongShopID);
        this.oldAmount = oldAmount;
        this.newAmount = newAmount;
        this.chargeAmount = 0.0;
        this.received = 0d;
    }

    public void setVipInfo(String card, String phone, String name, double balance, int point) {
        this.card = card;
        this.phone = phone;
        this.name = name;
        this.balance = balance;
        this.point = point;
    }

    public BpartnerDocEntity(long id, String card, String phone, String name, double balance,
                             int point, double oldAmount, double newAmount,
                             int belongShopID, double chargeAmount, double received) {
        super(id, card, phone, name, balance, 100.0, point, belongShopID);
        this.oldAmount = oldAmount;
        this.newAmount = newAmount;
        this.chargeAmount = chargeAmount;
        this.received = received;
    }

    /**
     * Same as the five-argument form, plus nowUseGiftAmount and firstSpendingCredits. oldAmount
     * and received cannot be changed this way because they are final.
     */
    public void setVipInfo(String card, String phone, String name, double balance, int point,
                           double nowUseGiftAmount, double firstSpendingCredits) {

        this.card = card;
        this.phone = phone;
        this.name = name;
        this.balance = balance;
        this.point = point;
        this.nowUseGiftAmount = nowUseGiftAmount;
        this.firstSpendingCredits = firstSpendingCredits;

    }

    /**
     * Sets only ID, the two amounts and the shop; card, phone, name, balance and point keep
     * whatever the VipEntity no-argument constructor leaves.
     */
    public BpartnerDocEntity(long id, double oldAmount, double newAmount, int belongShopID) {
        this.ID = id;
        this.oldAmount = oldAmount;
        this.newAmount = newAmount;
        this.belongShopID = belongShopID;
        this.chargeAmount = 0.0;
        this.received = 0d;
    }

}
