package com.ixsalia.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file over HTTP: the body is written next to the target and renamed to it once
 * complete, so a broken download never leaves a partial file under the target's name.
 */
public final class FileDownloader {

    public interface DownloadResult {
        void onResult(boolean downloaded);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private FileDownloader() {
    }

    public static void downloadFile(File target, String url, DownloadResult result) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                result.onResult(false);
                return;
            }
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            File part = new File(target.getPath() + ".part");
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            result.onResult(part.renameTo(target));
        }
    }
}
