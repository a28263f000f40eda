/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: the answer to
 * command 10010; code "0" means done.
 */
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    public BindAliasCmdMessage(String sn, String code) {
        super(10010);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "BindAliasCmdMessage{sn=" + sn + ", code=" + code + "}";
    }
}
