package com.ixsalia.print.config;

import java.io.Serializable;

/**
 * Print settings of one usage, stored as one serialized object.
 */
public interface PrintConfigurable extends Serializable {
}
