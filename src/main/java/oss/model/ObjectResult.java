/*
 * Carries the ObjectMetadata2 parsed by GetObjectRequest.getObject; it stays null until
 * setMetadata is called.
 */
package oss.model;

public class ObjectResult {

    private ObjectMetadata2 metadata;

    public ObjectResult(String bucket, String key) {
    }

    public ObjectMetadata2 getMetadata() {
        return metadata;
    }

    public void setMetadata(ObjectMetadata2 metadata) {
        this.metadata = metadata;
    }
}
