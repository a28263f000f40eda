/*
 * Bucket owner whose id and display name are fixed at construction, with a settable description.
 * toString appends both to Object's default text.
 */
package oss.model;

/**
 * Bucket拥有者
 *
 */
public class Owner {
    private String description;
    private String id;
    private String displayName;

    public Owner(String id, String name) {
        this.id = id;
        this.displayName = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // For id "7" and name "x" the appended suffix is [id:7,displayName:x].
        return super.toString() + "[id:" + id + ",displayName:" + displayName + "]";
    }

    public String getDisplayName() {
        return displayName;
    }
}
