package com.ixsalia.crash.model;

/** Where crash logs are written: a folder of this name on external storage. */
public class CrashConfig {

    public String getCrashDirName() {
        return "ixsalia/crash";
    }
}
