package com.ixsalia.print.dualscreen.proxy;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Plays second-screen media from the device when it can: a media URL whose file was already
 * downloaded to the advert cache plays from that file, any other URL plays from the network.
 */
public class DualScreenManager {
    private final File cacheDir;

    public DualScreenManager(Context context) {
        cacheDir = new File(context.getCacheDir(), "dualscreen");
    }

    /** Where the media of this URL is kept once downloaded (the URL's MD5 plus its extension). */
    private File cacheFileOf(String url) {
        String name;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            name = String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        int slash = url.lastIndexOf('/');
        int dot = url.lastIndexOf('.');
        int query = url.indexOf('?', Math.max(dot, 0));
        if (dot > slash && dot > 0) {
            name += url.substring(dot, query > dot ? query : url.length());
        }
        return new File(cacheDir, name);
    }

    /** The cached file's path when the media is on the device, else the URL unchanged. */
    public String toProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File file = cacheFileOf(url);
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : url;
    }
}
