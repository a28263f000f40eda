/*
 * Holds one int, fixed at construction and read through getValue.
 */
package com.ixsalia.member.setting.marketing.value;

public class IntValue {
    private int value;

    public IntValue(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
