package com.ixsalia.imageload;

import android.content.Context;

import com.ixsalia.db.ConfigStore;

import java.io.File;

/** Product images downloaded for use without the network: one file a key, in the app's productImages folder. */
public final class ProductImageCache {

    private ProductImageCache() {
    }

    public static File getImageFile(long key) {
        Context context = ConfigStore.appContext();
        File base = context.getExternalFilesDir(null);
        return new File(new File(base != null ? base : context.getFilesDir(), "productImages"), String.valueOf(key));
    }
}
