package com.ixsalia.imageload;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.io.File;

/** The image loader's caches: their size (the product images' signature) and clearing them. */
public final class GlideCacheManager {
    private static final GlideCacheManager INSTANCE = new GlideCacheManager();

    private GlideCacheManager() {
    }

    public static GlideCacheManager getInstance() {
        return INSTANCE;
    }

    /** Must run on the main thread. */
    public void clearMemory(Context context) {
        Glide.get(context).clearMemory();
    }

    /** The disk cache is cleared off the main thread. */
    public void clearDiskCache(Context context) {
        Glide glide = Glide.get(context);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(glide::clearDiskCache).start();
        } else {
            glide.clearDiskCache();
        }
    }

    /** Bytes in the disk cache folder. */
    public long getCacheSize(Context context) {
        return sizeOf(Glide.getPhotoCacheDir(context));
    }

    private static long sizeOf(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
