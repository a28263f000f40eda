/*
 * Running tallies of take-out items by category, all starting at zero. Each add method increases
 * one tally and returns the same counter so calls chain. For example, new
 * TakeOutItemCounter().addDish(2).addDish(1) makes getDishCount() return 3.
 */
package com.ixsalia.takeaway;

public class TakeOutItemCounter {
    private int drinkCount = 0;
    private int packCount = 0;
    private int dishCount = 0;
    private int cutlerCount = 0;
    private int bagCount = 0;
    private int giftCount = 0;

    public int getDrinkCount() {
        return drinkCount;
    }

    public int getPackCount() {
        return packCount;
    }

    public int getDishCount() {
        return dishCount;
    }

    public int getBagCount() {
        return bagCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getCutlerCount() {
        return cutlerCount;
    }

    /**
     * The count is not checked, so a negative value lowers the tally, and int overflow wraps
     * around.
     */
    public TakeOutItemCounter addDish(int count) {
        dishCount += count;
        return this;
    }

    public TakeOutItemCounter addDrink(int count) {
        drinkCount += count;
        return this;
    }

    public TakeOutItemCounter addPack(int count) {
        packCount += count;
        return this;
    }

    public TakeOutItemCounter addBag(int count) {
        bagCount += count;
        return this;
    }

    public TakeOutItemCounter addGift(int count) {
        giftCount += count;
        return this;
    }

    public TakeOutItemCounter addCutler(int count) {
        cutlerCount += count;
        return this;
    }
}
