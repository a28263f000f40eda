/*
 * Annotation declared with SOURCE retention and no members, invisible at runtime.
 */
package com.ixsalia.promotion.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PromotionParameter$RemoteTimeType {
}
