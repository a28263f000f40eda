package com.ixsalia.version.model.info;

/** Asks the information of a version (VersionService.fetchVersionInfo): the installed version and the target one. */
public class VersionInfoRequest {
    public final String version;
    public final String versionId;

    public VersionInfoRequest(String version, String versionId) {
        this.version = version;
        this.versionId = versionId;
    }
}
