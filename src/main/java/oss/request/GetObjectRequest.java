/*
 * Downloads one object from a bucket with a signed HTTP GET. The constructor fixes the bucket and
 * key, while setRange and the inherited credential setters configure the request before getObject
 * runs. getObject calls OssRequest.execute, which calls validate and then buildRequest.
 * buildRequest forms the encoded /bucket/key resource, signs it with the credentials and the
 * current date, and adds the optional range and conditional headers. getObject then parses
 * metadata from the response and hands back the body stream.
 */
package oss.request;

import aliyun.oss.client.OssException;
import oss.common.HttpMethod;
import oss.common.OssUtil;
import oss.model.ObjectResult;
import oss.model.Pair2;
import util.Utility;
import com.ixsalia.util.log.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetObjectRequest extends OssRequest {

    private static final String TAG = "a";
    /**
     * Sent as Range: bytes=first-last, so (0, 99) asks for the first 100 bytes under HTTP's
     * inclusive ranges; null omits the header.
     */
    private Pair2<Integer> range;
    private Date ifModifiedSince;
    private Date ifUnmodifiedSince;
    private String ifMatch;
    private String ifNoneMatch;

    private String bucketName;
    private String objectKey;

    public GetObjectRequest(String bucketName, String objecKey) {
        super(HttpMethod.GET);
        this.bucketName = bucketName;
        this.objectKey = objecKey;
    }

    @Override
    protected void validate() {
        // Runs from execute before buildRequest, so this exception stops the call before any HTTP
        // traffic happens.
        if (Utility.isEmpty(bucketName) || Utility.isEmpty(objectKey)) {
            throw new IllegalArgumentException("bucketName or objectKey not properly set");
        }
    }

    @Override
    protected HttpUriRequest buildRequest() {
        // The same encoded resource string is both the URI path and the resource passed to the
        // signature, so the two always agree.
        String objectResource = "/" + bucketName + "/" + objectKey;
        objectResource = encoder.encode(objectResource);

        String uri = endpoint + objectResource;
        Logger2.INSTANCE.log(TAG, "OSS下载:uri%s", uri);
        HttpGet get = new HttpGet(uri);

        // The date string is computed once and reused for the Date header, so the signed value and
        // the sent value match.
        String dateStr = Utility.currentDateString();

        String auth = OssUtil.buildAuthorization(accessKey, secretKey, method.toString(), "", "", dateStr,
                "", objectResource);

        get.setHeader("Authorization", auth);
        get.setHeader("Date", dateStr);
        get.setHeader("Host", host);

        // Range is guarded here because Pair2.toString would throw on a null pair. The other
        // optional headers go through safeSetHeader with possibly null values.
        if (range != null) {
            OssUtil.safeSetHeader(get, "Range", "bytes=" + range.toString());
        }
        OssUtil.safeSetHeader(get, "If-Modified-Since", Utility.formatDate(ifModifiedSince));
        OssUtil.safeSetHeader(get, "If-Unmodified-Since", Utility.formatDate(ifUnmodifiedSince));
        OssUtil.safeSetHeader(get, "If-Match", ifMatch);
        OssUtil.safeSetHeader(get, "If-None-Match", ifNoneMatch);

        return get;
    }

    /**
     * caller needs to close the returned InputStream after finish using it
     *
     * @throws OssException
     */
    public InputStream getObject() throws OssException {
        // execute throws OssException for statuses of 400 and above and returns null for any
        // other failure, so null means nothing was fetched.
        HttpResponse response = execute();
        if (response == null)
            return null;

        ObjectResult result = new ObjectResult(bucketName, objectKey);
        // Parse and stream failures print a stack trace, the entity is released, and the caller
        // gets null.
        try {
            result.setMetadata(OssUtil.parseObjectMetadata(response));
            return response.getEntity().getContent();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after a caught failure; the stream was not handed out, so the entity is
        // consumed here to release it.
        releaseEntity(response);
        return null;
    }

    /**
     * Consumes whatever remains of a response body, if there is one, and prints an IOException
     * instead of rethrowing it.
     */
    private static void releaseEntity(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            try {
                entity.consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setRange(Pair2<Integer> range) {
        this.range = range;
    }

}
