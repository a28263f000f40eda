/*
 * Base for OSS requests. It holds the endpoint and host, read once from ServerUrls into static
 * fields shared by every instance, along with per-request credentials, an encoder and a
 * per-instance HttpClient. Subclasses implement validate and buildRequest, which execute calls in
 * that order before sending the request. Responses with status below 400 are returned, and higher
 * statuses become an OssException. closeConnections shuts down the client's connection manager.
 */
package oss.request;

import aliyun.oss.client.OssException;
import oss.common.HttpMethod;
import oss.common.Identifiable;
import oss.common.OssUtil;
import oss.common.Sendable;
import oss.model.BucketInfo;
import oss.parser.ErrorResponseParser;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.log.Logger2;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParserException;

public abstract class OssRequest implements Identifiable,Sendable{

    /**
     * Public, static and mutable, so a change affects every request built afterwards.
     */
    public static String  endpoint = ServerUrls.instance.ossEndpoint();
    public static String  host = ServerUrls.instance.ossHost();
    protected String accessKey;
    protected String secretKey;

    protected OssUtil encoder = new OssUtil();
    protected HttpClient httpClient;
    protected HttpMethod method;


    public OssRequest(HttpMethod method) {
        this.method = method;
        this.httpClient = new DefaultHttpClient();
    }

    protected abstract void validate();
    protected abstract HttpUriRequest buildRequest();

    protected BucketInfo parseErrorResponse(HttpResponse response)  throws IllegalStateException, XmlPullParserException, IOException {
        ErrorResponseParser parser = new ErrorResponseParser();
        return parser.parse(response.getEntity().getContent());
    }


    protected HttpResponse execute() throws OssException {

        validate();
        HttpResponse ret = null;
        try {
            ret = httpClient.execute(buildRequest());
            int statusCode = ret.getStatusLine().getStatusCode();
            // Integer division keeps only the status class: 404 gives 4, which is thrown; 304
            // gives 3, which is returned.
            int statusGroup = statusCode / 100;
            if (statusGroup <= 3)
                return ret;
            // The error body is parsed and its code logged, then the OssException is thrown.
            BucketInfo error = parseErrorResponse(ret);

            // The parsed BucketInfo becomes the exception's payload; the catch below logs the
            // exception a second time before rethrowing it.
            OssException e = new OssException(error);
            Logger2.INSTANCE.log("osse",e.getErrorCode());
            throw e;
        } catch (OssException e) {
            Logger2.INSTANCE.log("osse",e.toString());
            throw e;
        } catch (Exception e) {
            Logger2.INSTANCE.log("osse",e.toString());
        }
        return null;
    }

    /**
     * 关闭链接，释放资源
     */
    protected void closeConnections() {
        this.httpClient.getConnectionManager().shutdown();
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

}
