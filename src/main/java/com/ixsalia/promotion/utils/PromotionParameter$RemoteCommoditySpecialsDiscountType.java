/*
 * Memberless annotation retained only in source, so compiled classes carry no trace of it.
 */
package com.ixsalia.promotion.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PromotionParameter$RemoteCommoditySpecialsDiscountType {
}
