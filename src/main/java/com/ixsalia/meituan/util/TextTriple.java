/*
 * Mutable holder for three independent strings, each read and replaced through its own getter and
 * setter. The constructor assigns through the setters, so any logic later added to a setter also
 * applies at construction.
 */
package com.ixsalia.meituan.util;

public class TextTriple {
    private String first;
    private String second;
    private String third;

    public TextTriple(String first, String second, String third) {
        this.setFirst(first);
        this.setSecond(second);
        this.setThird(third);
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }

    public String getThird() {
        return this.third;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setThird(String third) {
        this.third = third;
    }
}
