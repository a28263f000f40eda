/*
 * Uploads a local file to OSS as a single put request and reports success as a boolean after
 * logging the result. Each upload builds a fresh client from fixed credentials and one of two
 * endpoints.
 */
package com.ixsalia.util.oss

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.ixsalia.util.logging.Logger3

object AliyunUploader {
    private val endpointQingdao: String = "https://oss-cn-qingdao.aliyuncs.com"

    private val endpointSoutheastAsia: String = "https://oss-ap-southeast-1.aliyuncs.com"

    private val accessKeyId: String = "YOUR_ACCESS_KEY_ID"

    private val accessKeySecret: String = "YOUR_ACCESS_KEY_SECRET"

    /**
     * isEastSite true selects the southeast endpoint, and false selects the Qingdao one.
     */
    private fun createClient(context: Context, isEastSite: Boolean): OSSClient {
        val conf = ClientConfiguration().apply {
            connectionTimeout = 15 * 1000 // 连接超时
            socketTimeout = 15 * 1000 // socket超时
            maxConcurrentRequest = 5 // 最大并发请求数
            maxErrorRetry = 3 // 失败后最大重试次数
            socketTimeout = 50 * 1000
            connectionTimeout = 50 * 1000
            maxErrorRetry = 3
        }
        val credentialProvider = OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret)
        return OSSClient(context, if (isEastSite) endpointSoutheastAsia else endpointQingdao, credentialProvider, conf)
    }

    fun uploadObject(context: Context, bucketName: String, objectKey: String, filePath: String, isEastSite: Boolean = false): Boolean {
        try {
            val put = PutObjectRequest(bucketName, objectKey, filePath)
            val metadata = ObjectMetadata().apply {
                // These headers make the stored object publicly readable and store it in the
                // standard storage class.
                setHeader("x-oss-object-acl", "public-read");
                setHeader("x-oss-storage-class", "Standard");
            }
            put.metadata = metadata
            // putObject is the synchronous call, so this blocks the calling thread until the
            // upload finishes or fails. The logged ETag and request id identify the stored object.
            val putResult = createClient(context, isEastSite).putObject(put)
            Logger3.log("aliyunUpload", "$bucketName $objectKey $filePath ${putResult.eTag} ${putResult.requestId}");
            return true
        } catch (e: ClientException) {
            // 本地异常如网络异常等
            Logger3.log("aliyunUpload", "$bucketName $objectKey $filePath  ClientException fail")
            Logger3.logException(e)
            e.printStackTrace()
        } catch (e: ServiceException) {
            // 服务异常
            Logger3.log("aliyunUpload", "$bucketName $objectKey $filePath  ServiceException fail")
            // Server-side errors are logged but their stack trace is not printed, and like client
            // errors they end in a false result. Other exceptions are not caught.
            Logger3.logException(e)
        }
        return false
    }
}
