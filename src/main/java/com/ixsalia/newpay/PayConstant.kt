/*
 * Holds the pay dialog's marker annotations, the CDN page and image URLs, and the bit flags that
 * select which pay tabs show.
 */
package com.ixsalia.newpay

import com.ixsalia.pos.domain.config.DomainManager
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * The URLs are getters, so every read builds them from the current CDN domain.
 */
object PayConstant {
    /**
     * These annotations only tag values; nothing here checks what they tag.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class PAY_MODE

    @Retention(AnnotationRetention.RUNTIME)
    annotation class PAY_TYPE

    @Retention(AnnotationRetention.RUNTIME)
    annotation class WAN_YUE_PAY_STATUS

    @Retention(AnnotationRetention.RUNTIME)
    annotation class PAY_TEMP_STATE

    @Retention(AnnotationRetention.RUNTIME)
    annotation class SHOW_FILTER    // 通过筛选来指定想展示的支付界面

    /**
     * realname/realname.html  信息录入界面
     */
    val realnameUrl: String
        get() = DomainManager.getCdnDomain() + "realname/realname.html"

    /**
     * realname/alipay.html  信息录入界面
     */
    val alipayRealnameUrl: String
        get() = DomainManager.getCdnDomain() + "realname/alipay.html"

    /**
     * audit-image/weixin.png  审核图片展示  微信
     */
    val weixinAuditImageUrl: String
        get() = DomainManager.getCdnDomain() + "audit-image/weixin.png"

    /**
     * audit-image/zfb.png  审核图片展示  支付宝
     */
    val alipayAuditImageUrl: String
        get() = DomainManager.getCdnDomain() + "audit-image/zfb.png"

    /**
     * Single-bit flags combined with or into showFilter; for example, BARCODE or QRCODE = 3 shows
     * two tabs. Each must stay a distinct bit for the dialog's and tests.
     */
    const val QRCODE = 0b0000_0010
    const val BARCODE = 0b0000_0001
    const val ACCOUNT = 0b0000_0100

}
