/*
 * Annotation with no elements and SOURCE retention; it never reaches bytecode or runtime.
 */
package com.ixsalia.promotion.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PromotionParameter$RemoteDiscountType {
}
