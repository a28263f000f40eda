/*
 * Holds an object's metadata as plain fields: content type, cache control, disposition, ETag,
 * language, last-modified date and content length. User metadata goes into the inherited header
 * map through addUserMetadata, which accepts only keys carrying the x-oss-meta- prefix. Callers
 * set the fields one by one and read them back through the getters. GetObjectRequest obtains an
 * instance from OssUtil.parseObjectMetadata and stores it in an ObjectResult.
 */
package oss.model;

import java.util.Date;

/**
 *
 * 文件元数据
 */
public class ObjectMetadata2 extends MetadataMap {

    private String contentType = null;
    private String cacheControl = null;
    private String contentDisposition = null;
    private String eTag = null;
    private String contentLanguage = null;
    private Date lastModified = null;
    /**
     * Content length is kept as header text rather than a number.
     */
    private String contentLength = null;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Keys without the prefix are dropped without error. A null key throws NullPointerException
     * from startsWith. A repeated key has its values colon-joined by addHeader.
     */
    public void addUserMetadata(String key, String value) {
        if (key.startsWith("x-oss-meta-"))
            this.addHeader(key, value);
    }
    public String getCacheControl() {
        return cacheControl;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    public String getETag() {
        return eTag;
    }

    public String getContentLanguage() {
        return contentLanguage;
    }

    public Date getLastModified() {
        return lastModified;
    }
    public void setDate(Date date) {

    }

    public void setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public void setContentLanguage(String contentLanguage) {
        this.contentLanguage = contentLanguage;
    }

    public String getContentLength() {
        return contentLength;
    }

    public void setContentLength(String contentLength) {
        this.contentLength = contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public void setCacheControl(String cacheControl) {
        this.cacheControl = cacheControl;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public void setExpires(Date time) {

    }

    public void setServerSideEncryption(String apply) {

    }

    public void setVersionId(String versionId) {

    }

    public void setStorageClass(String reducedRedundancy) {

    }
}
