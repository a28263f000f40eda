/*
 * Mutable holder of a bucket's name, location, endpoint and owner strings, filled through setters.
 * OssRequest.parseErrorResponse returns one from an error body, and execute wraps it in an
 * OssException.
 */
package oss.model;

public class BucketInfo {

    private String name;//bucket名
    private String location;

    private String endpoint;

    private String owner;

    public String getName() {
        return name;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getLocation() {
        return location;
    }

    public String getOwner() {
        return owner;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
