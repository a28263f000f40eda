/*
 * Marker interface with no methods, implemented by both cloud request builders.
 */
package com.ixsalia.print.model.type.cloud.request;

public interface RequestBuilder {
}
