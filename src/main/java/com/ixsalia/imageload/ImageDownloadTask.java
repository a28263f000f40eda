/*
 * Lists the current shop's products that have a picture, then fetches each picture one after
 * another over HTTP into the file that ProductImageCache gives for the product id. The product ids
 * and URLs go into two lists that share indexes, the download loop reports progress after every
 * product, and the run ends with a single result that counts the failures. Both listener calls
 * come from doInBackground, so a listener that touches views has to hand its work to the main
 * thread itself.
 */
package com.ixsalia.imageload;

import android.database.Cursor;
import android.os.AsyncTask;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.util.PayResult;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the shop's product pictures (each product's default image in its sImage) into the offline picture cache
 * (ProductImageCache, one file a product), telling the listener the progress in percent and the end, from the
 * download thread.
 */
public class ImageDownloadTask extends AsyncTask<String, Integer, PayResult> {

    /**
     * Both methods are called on the background thread, onProgress once per product and onFinished
     * once at the end.
     */
    public interface ProgressListener {
        void onFinished(PayResult result);

        void onProgress(int progress);
    }

    private final ProgressListener listener;

    public ImageDownloadTask(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected PayResult doInBackground(String... unused) {
        List<Long> ids = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        // The cursor is closed by try-with-resources; rows with a null or empty sImage are
        // filtered out by the query itself.
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                "SELECT _id, sImage FROM T_PRODUCT WHERE nShopID = ? AND sImage IS NOT NULL AND sImage != ''",
                new String[]{RootApplication.getDbHelper().getShopId()})) {
            while (c.moveToNext()) {
                try {
                    // sImage holds a JSON object, and only its "default" entry is used; a missing
                    // entry gives an empty string and the product is skipped.
                    String url = new JSONObject(c.getString(1)).optString("default");
                    if (!url.isEmpty()) {
                        ids.add(c.getLong(0));
                        urls.add(url);
                    }
                } catch (Exception e) {
                    // a product whose sImage is no image JSON has no picture
                }
            }
        }
        // A failed download is counted and the loop goes on, so one bad URL does not stop the
        // rest.
        int failed = 0;
        for (int i = 0; i < urls.size(); i++) {
            if (!download(urls.get(i), ProductImageCache.getImageFile(ids.get(i)))) {
                failed++;
            }
            // Integer percent after each item, e.g. with 3 URLs: 1*100/3 = 33, then 66, then 100;
            // with no URLs the loop never runs, so there is no division by zero.
            listener.onProgress((i + 1) * 100 / urls.size());
        }
        // With no pictures the result is built from true, 0 and "0"; otherwise it gets whether
        // every download succeeded, the failure count and the success count as a string.
        PayResult result = new PayResult(failed == 0, failed, String.valueOf(urls.size() - failed));
        listener.onFinished(result);
        return result;
    }

    /**
     * Returns true only when the whole body has been written and moved onto the target file; every
     * error is turned into false.
     */
    private static boolean download(String url, File target) {
        try {
            File dir = target.getParentFile();
            // The productImages folder is created on first use, and a failure to create it fails
            // the download before any network call.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                return false;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any answer other than 200 counts as a failure and nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return false;
            }
            // The body goes to a side file first, so a broken transfer never leaves a half-written
            // picture under the product's name.
            File part = new File(target.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // The partial file is removed and the error is rethrown, so the outer catch
                // reports the download as failed.
                part.delete();
                throw e;
            } finally {
                connection.disconnect();
            }
            // If the finished file cannot be moved onto the target, it is deleted and the product
            // counts as failed.
            if (!part.renameTo(target)) {
                part.delete();
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
