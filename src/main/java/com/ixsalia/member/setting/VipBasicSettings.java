package com.ixsalia.member.setting;

/**
 * The basic member settings page's values: the member card's name, whether members get a discount
 * and how much (percent, 100 = none), whether members may buy on credit, and whether a member is
 * looked up only by reading the card. getName, isEnabled and getRate read the card name, the
 * discount switch and the discount; id and level are the shop's default level.
 */
public class VipBasicSettings implements Cloneable {
    private String cardName;
    private boolean discountEnabled;
    private double discount;
    private boolean onCredit;
    private boolean onlyReadCard;
    private long id;
    private int level;

    public VipBasicSettings(String cardName, boolean discountEnabled, double discount, boolean onCredit,
                            boolean onlyReadCard) {
        this.cardName = cardName;
        this.discountEnabled = discountEnabled;
        this.discount = discount;
        this.onCredit = onCredit;
        this.onlyReadCard = onlyReadCard;
    }

    public String getName() { return cardName; }
    public void setCardName(String cardName) { this.cardName = cardName; }
    public boolean isEnabled() { return discountEnabled; }
    public void setDiscountEnabled(boolean discountEnabled) { this.discountEnabled = discountEnabled; }
    public double getDiscount() { return discount; }
    public double getRate() { return discount; }
    public void setDiscount(double discount) { this.discount = discount; }
    public boolean isOnCredit() { return onCredit; }
    public void setOnCredit(boolean onCredit) { this.onCredit = onCredit; }
    public boolean isOnlyReadCard() { return onlyReadCard; }
    public void setOnlyReadCard(boolean onlyReadCard) { this.onlyReadCard = onlyReadCard; }
    public long getId() { return id; }
    public int getLevel() { return level; }

    @Override
    public VipBasicSettings clone() throws CloneNotSupportedException {
        return (VipBasicSettings) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VipBasicSettings)) {
            return false;
        }
        VipBasicSettings o = (VipBasicSettings) obj;
        return discountEnabled == o.discountEnabled && discount == o.discount && onCredit == o.onCredit
                && onlyReadCard == o.onlyReadCard && id == o.id && level == o.level
                && (cardName == null ? o.cardName == null : cardName.equals(o.cardName));
    }

    @Override
    public int hashCode() {
        return (cardName == null ? 0 : cardName.hashCode()) * 31 + Double.hashCode(discount);
    }
}
