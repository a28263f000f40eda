/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: the answer to
 * command 10012 with the device's tags; code "0" means done.
 */
package com.igexin.sdk.message;

import com.igexin.sdk.Tag;

public class QueryTagCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;
    private final Tag[] tags;

    public QueryTagCmdMessage(String sn, String code, Tag[] tags) {
        super(10012);
        this.sn = sn;
        this.code = code;
        this.tags = tags;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }

    public Tag[] getTags() {
        return tags;
    }
}
