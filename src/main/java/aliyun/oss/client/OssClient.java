package aliyun.oss.client;

import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import oss.model.ObjectMetadata2;
import oss.model.ObjectResult;
import oss.model.Pair2;

/**
 * Reads objects of the file store over HTTP. An object's address is its bucket and name: a bucket that is an address
 * itself (the download folders the app gets from its server) is used as it is, any other bucket is a folder under the
 * endpoint. The security token, when set, goes with every request. Progress goes to the given handler as messages
 * what=3 with arg1 = the bytes just read.
 */
public class OssClient {

    public static final int PROGRESS = 3;

    private static final OkHttpClient HTTP = new OkHttpClient();

    private String endpoint = "";
    private String token;

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint == null ? "" : endpoint;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private String url(String bucket, String object) {
        String base = bucket.startsWith("http://") || bucket.startsWith("https://") ? bucket : endpoint + "/" + bucket;
        return base.replaceAll("/+$", "") + "/" + object.replaceAll("^/+", "");
    }

    private Request.Builder request(String bucket, String object) {
        Request.Builder builder = new Request.Builder().url(url(bucket, object));
        if (token != null && !token.isEmpty()) {
            builder.header("x-oss-security-token", token);
        }
        return builder;
    }

    /** The object's size, type and tag, or null when the store can't be read. */
    public ObjectResult getObjectSummary(String bucket, String object) {
        try (Response response = HTTP.newCall(request(bucket, object).head().build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            ObjectMetadata2 metadata = new ObjectMetadata2();
            metadata.setContentLength(response.header("Content-Length", "0"));
            metadata.setContentType(response.header("Content-Type"));
            metadata.setETag(response.header("ETag"));
            ObjectResult result = new ObjectResult(bucket, object);
            result.setMetadata(metadata);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /** Downloads the whole object to the local file. */
    public boolean downloadObject(String bucket, String object, String localFile, int contentLength, Handler progress) {
        return save(request(bucket, object).build(), localFile, progress);
    }

    /** Downloads the bytes first..second (both included) of the object to the local file. */
    public boolean downloadObjectWithRange(String bucket, String object, String localFile, Pair2<Integer> range,
                                           Handler progress) {
        Request request = request(bucket, object)
                .header("Range", "bytes=" + range.getFirst() + "-" + range.getSecond()).build();
        return save(request, localFile, progress);
    }

    private boolean save(Request request, String localFile, Handler progress) {
        try (Response response = HTTP.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(localFile)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    if (progress != null) {
                        progress.sendMessage(Message.obtain(progress, PROGRESS, n, 0));
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
