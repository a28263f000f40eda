package com.ixsalia.print.dualscreen;

import android.content.Context;
import android.os.Environment;

import com.ixsalia.print.dualscreen.proxy.DualScreenManager;
import com.ixsalia.util.AppGlobals;

import java.io.File;
import java.util.Arrays;

/**
 * The advert pictures on the device for the second screen. The default set is the local copy of the
 * given advert URL (none until it was downloaded); the downloaded set is what
 * DualScreenImageDownloadTask saved for the shop (Pictures/dualscreen_SHOPID), in name order.
 * A file index past the end of its set gives null.
 */
final class AdvertFileSet {

    private final String path;
    private final File[] defaults;
    private final File[] downloaded;

    private AdvertFileSet(String path, File[] defaults, File[] downloaded) {
        this.path = path;
        this.defaults = defaults;
        this.downloaded = downloaded;
    }

    static AdvertFileSet create(String url) {
        Context context = AppGlobals.instance.getApplication();
        String path = "";
        if (url != null && !url.isEmpty() && context != null) {
            String local = new DualScreenManager(context).toProxyUrl(url);
            if (local != null && new File(local).isFile()) {
                path = local;
            }
        }
        File[] defaults = path.isEmpty() ? new File[0] : new File[]{new File(path)};
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "dualscreen_" + AppGlobals.instance.getShopId());
        File[] files = dir.listFiles(File::isFile);
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        return new AdvertFileSet(path, defaults, files);
    }

    /** The local copy of the URL, or "" when there is none. */
    String getPath() {
        return path;
    }

    int getDefaultCount() {
        return defaults.length;
    }

    File getDefaultFile(int index) {
        return index >= 0 && index < defaults.length ? defaults[index] : null;
    }

    int getDownloadedCount() {
        return downloaded.length;
    }

    File getFile(int index) {
        return index >= 0 && index < downloaded.length ? downloaded[index] : null;
    }
}
