package com.ixsalia.db.cursor;

/** Debug switch: when set, the first start copies the shop database from the app's assets instead of its raw resource. */
public class DebugAssetLoader {
    public static boolean useAssets = false;
}
