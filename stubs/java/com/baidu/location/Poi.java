/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves: a point of interest
 * near a fix.
 */
package com.baidu.location;

public class Poi {
    private final String name;

    public Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
