/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: a tag that a device
 * subscribes to.
 */
package com.igexin.sdk;

import java.io.Serializable;

public class Tag implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
