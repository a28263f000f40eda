package com.ixsalia.version.model.reply;

/** A reply about a version, as VersionService.fetchUpgradeInfo posts it. */
public class ReplyRequest {
    public final String versionId;
    public final String content;

    public ReplyRequest(String versionId, String content) {
        this.versionId = versionId;
        this.content = content;
    }
}
