package com.ixsalia.version.model.comment;

/** Asks the comment information of a version (VersionService.fetchDownloadInfo). */
public class VersionCommentRequest {
    public final String version;

    public VersionCommentRequest(String version) {
        this.version = version;
    }
}
