/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: the answer to a
 * command (10009 set tag, 10010 bind alias, 10012 query tags).
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
    private final int action;

    protected GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
