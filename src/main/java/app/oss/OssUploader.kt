/*
 * Uploads a local file to an OSS bucket as a private, Standard-class object and reports the
 * outcome as a Boolean. uploadFile builds the put request and its metadata, then gets a fresh
 * OSSClient from createClient, which combines fixed timeouts with the two key fields, and calls
 * the blocking putObject on the calling thread.
 */
package app.oss

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.ixsalia.pos.core.ServerUrls

object OssUploader {
    /**
     * Read only by createClient, which passes both fields to the plain-text credential provider.
     */
    private val accessKeyId = "YOUR_ACCESS_KEY_ID"
    private val accessKeySecret = "YOUR_ACCESS_KEY_SECRET"

    /**
     * A new client is built on every upload, pointed at the endpoint from ServerUrls.ossEndpoint().
     */
    private fun createClient(context: Context): OSSClient {

        var conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000;
        conf.socketTimeout = 15 * 1000;
        conf.maxConcurrentRequest = 5;
        conf.maxErrorRetry = 3;

        // These later assignments override the ones above, so the client ends up with 50 000 ms
        // connection and socket timeouts, 5 concurrent requests and 3 retries.
        conf.socketTimeout = 50 * 1000
        conf.connectionTimeout = 50 * 1000
        conf.maxErrorRetry = 3

        val provider = OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret)
        return OSSClient(context, ServerUrls.ossEndpoint(), provider, conf)
    }

    fun uploadFile(context: Context, bucketName:String, objectKey:String, filePath:String): Boolean {
        // Each exception type caught below turns into false; any other exception propagates to the
        // caller.
        try {
            val put = PutObjectRequest(bucketName, objectKey, filePath)
            val metadata = ObjectMetadata()
            metadata.setHeader("x-oss-object-acl", "private")
            metadata.setHeader("x-oss-storage-class", "Standard");
            put.metadata = metadata
            // putObject returns only after the upload completes, so reaching the next line means
            // the object was stored.
            createClient(context).putObject(put)
            return true
        } catch (e: ClientException) {
            // 本地异常如网络异常等
            e.printStackTrace()
            return false
        } catch (e: ServiceException) {
            // 服务异常
            return false
        }
    }
}
