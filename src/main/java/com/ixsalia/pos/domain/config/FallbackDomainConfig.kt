/*
 * Supplies a fixed set of server, storage, CDN and partner endpoints, plus an app key, a version
 * code and a bucket name, through the ServerUrlProvider interface. Every member is a custom getter
 * with no backing field, so each read rebuilds its value. Two members are derived from others
 * rather than written out, so changing onlineUrl or orderUrl also changes them.
 */
package com.ixsalia.pos.domain.config

class FallbackDomainConfig : ServerUrlProvider {
    override val onlineUrl: String get() = "https://online.vendor.example/"
    override val ossEndpoint: String get() = "https://oss-cn-qingdao.aliyuncs.com"
    override val ossHost: String get() = "oss-cn-qingdao.aliyuncs.com"
    override val ossBucketUrl: String get() = "https://vendor.oss-cn-qingdao.aliyuncs.com"
    override val walletAssetUrl: String get() = "https://wallet-cdn.vendor.example/"
    override val walletCdnUrl: String get() = "https://wallet-cdn.vendor.example/"
    override val cdnUrl: String get() = "https://cdn.vendor-cn.example/"
    override val imageCdnUrl: String get() = "http://vendor-cdn-image.oss-cn-qingdao.aliyuncs.com/"
    override val ossHttpUrl: String get() = "http://oss-cn-qingdao.aliyuncs.com"
    override val messagePushUrl: String get() = "http://vendor-apk.oss-cn-qingdao.aliyuncs.com/message_push_by_channel"
    override val adsUrl: String get() = "http://ads.adnetwork.example/"
    /**
     * Built by appending a relative path to onlineUrl. Because onlineUrl ends in a slash, the
     * result is onlineUrl followed directly by new/transaction/index; an onlineUrl without a
     * trailing slash would glue the path onto the host name.
     */
    override val transactionIndexUrl: String get() = "${onlineUrl}new/transaction/index"
    /**
     * Returns whatever orderUrl returns, so the backup and the primary order endpoints always name
     * the same server.
     */
    override val orderBackupUrl: String get() = orderUrl
    override val accountUrl: String get() = "http://account.shop-services.example"
    override val wmbUrl: String get() = "http://wmb.vendor.example/"
    override val orderUrl: String get() = "https://order.vendor.example/"
    override val openTableUrl: String get() = "http://open-table.vendor.example/"
    override val versionCode: Int get() = 100114
    /**
     * The query parameter t is the current time in milliseconds at the moment of the read, so two
     * reads a millisecond apart give different strings; store the value if one exact URL must be
     * reused.
     */
    override val clientDomainConfigUrl: String get() = "https://cdn.vendor-cn.example/client_domain/prod.json?t=${System.currentTimeMillis()}"
    override val xiaoServerUrl: String get() = "https://xiao.live-partner.example"
    override val oauthUrl: String get() = "https://xiao-oauth.live-partner.example/xpj"
    override val mnsUrl: String get() = "http://your-account-id.mns.cn-hangzhou.aliyuncs.com/"
    override val meituanDeveloperUrl: String get() = "http://developer.waimai.meituan.com"
    override val fileUrl: String get() = "http://file.vendor.example/"
    override val channelUrl: String get() = "http://channel.vendor.example"
    override val interfaceUrl: String get() = "http://interface.vendor.example"
    override val partnerOrderUrl: String get() = "http://order.partner-shop.example/"
    override val downloadUrl: String get() = "http://download.vendor.example"
    override val newsSystemUrl: String get() = "http://news-system.vendor.example"
    override val newsSystemNginxUrl: String get() = "http://news-system-nginx.vendor.example"
    override val swooleUrl: String get() = "http://swoole.vendor.example/"
    override val qrcodeLoginUrl: String get() = "http://qrcode-login.shop-services.example/"
    override val hotpatchUrl: String get() = "http://hotpatch.vendor.example"
    override val merchantHairUrl: String get() = "http://merchant-hair.shop-services.example/"
    override val apkBucketName: String get() = "vendor-apk"
    override val appKey: String get() = "YOUR_APP_KEY"
}
