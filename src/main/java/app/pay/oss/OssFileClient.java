/*
 * Moves files between local storage and object storage buckets through one shared OSS client. The
 * client is built on the first upload or download and kept in a static field. StartupTasks.run
 * calls reset() when new domains are applied, so the next transfer builds a client for the new
 * endpoint. Both transfers report failure only through the exceptions they throw.
 */
package app.pay.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.pos.hardware.DeviceConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uploads and downloads files of the object storage (backups, database files). The client is made
 * on first use for the current OSS endpoint; {@link #reset()} drops it when the domains change.
 */
public final class OssFileClient {

    private static OSS client;

    private OssFileClient() {
    }

    /**
     * Synchronized with reset(), so a reset never interleaves with a build. The endpoint and
     * credentials are read only when the client is built, so later changes apply only after
     * reset().
     */
    private static synchronized OSS client() {
        if (client == null) {
            client = new OSSClient(RootApplication.getInstance(), DomainManager.INSTANCE.getOssEndpoint(),
                    new OSSStsTokenCredentialProvider(DeviceConfig.ACCESS_KEY_ID, DeviceConfig.ACCESS_KEY_SECRET,
                            DeviceConfig.SECURITY_TOKEN));
        }
        return client;
    }

    public static synchronized void reset() {
        client = null;
    }

    public static void upload(String bucketName, String objectKey, File srcFile) throws ClientException, ServiceException, IOException {
        // isFile() is false both for a missing path and for a directory, so either one fails with
        // IOException before any request is sent.
        if (!srcFile.isFile()) {
            throw new IOException("no file to upload: " + srcFile);
        }
        client().putObject(new PutObjectRequest(bucketName, objectKey, srcFile.getPath()));
    }

    /** The object is written to a temporary file first, so a failed download leaves dstFile as it was. */
    public static void download(String bucketName, String objectKey, File dstFile) throws ClientException, ServiceException {
        GetObjectResult result = client().getObject(new GetObjectRequest(bucketName, objectKey));
        // The temporary file sits beside dstFile, with the same name plus .part, so the final step
        // is a rename within one directory.
        File tmp = new File(dstFile.getPath() + ".part");
        try (InputStream in = result.getObjectContent(); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // The partial copy is removed before rethrowing. The IOException is wrapped so callers
            // only have to handle the two OSS exception types this method declares.
            tmp.delete();
            throw new ClientException("download of " + objectKey + " failed", e);
        }
        // If the rename fails, the temporary copy is deleted and dstFile is not touched.
        if (!tmp.renameTo(dstFile)) {
            tmp.delete();
            throw new ClientException("can't write " + dstFile);
        }
    }
}
