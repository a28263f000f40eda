/*
 * Source-only annotation without members; the compiler drops it from class files.
 */
package com.ixsalia.promotion.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PromotionParameter$RemoteStateType {
}
