/*
 * Enum of MIME type strings, each returned unchanged by toString.
 */
package oss.common;

public enum ContentType {
    DIR("application/x-director"),TXT("text/plain") ;
    private String context;

    private ContentType(String type) {
        this.context = type;
    }

    @Override
    public String toString() {
        return context;
    }

}
