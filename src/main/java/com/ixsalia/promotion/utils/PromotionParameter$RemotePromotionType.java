package com.ixsalia.promotion.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 服务端返回的促销活动类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PromotionParameter$RemotePromotionType {
}
