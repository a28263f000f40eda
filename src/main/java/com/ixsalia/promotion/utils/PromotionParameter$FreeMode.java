/*
 * Marker annotation with retention SOURCE and no members, discarded at compile time.
 */
package com.ixsalia.promotion.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PromotionParameter$FreeMode {
}
