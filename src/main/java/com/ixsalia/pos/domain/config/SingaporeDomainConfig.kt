/*
 * Supplies the built-in addresses that DomainManager.createConfig uses for an overseas brand when
 * the environment is not "pre". Unlike PreDomainConfig, it has no switch: each getter returns
 * fixed text. The exceptions are transactionUrl and accountUrl, which are built from other
 * getters, and configUrl, which adds the current time.
 */
package com.ixsalia.pos.domain.config

import com.ixsalia.pos.core.DomainConfig

internal class SingaporeDomainConfig : DomainConfig {

    /**
     * Ends in "/", unlike the pre channel address; DomainManager stores it as given unless a
     * remote "channel" key replaces it.
     */
    override val channelDomain: String
        get() = "http://channel.asia-retail.example/"
    override val appKey: String
        get() = "YOUR_SINGAPORE_APP_KEY"

    override val versionCode: Int
        get() = 100114

    override val ossBucketDomain: String
        get() = "http://retail-singapore.oss-ap-southeast-1.example"
    override val downloadDomain: String
        get() = "http://download-singapore.global-retail.example"
    override val cdnImageDomain: String
        get() = "http://retail-singapore-cdn-image.oss-ap-southeast-1.example/"

    override val swooleDomain: String
        get() = "http://swoole-singapore.retail.example/"

    override val messagePushUrl: String
        get() = "http://retail-singapore-cdn-image.oss-ap-southeast-1.example/message_push_by_channel"

    override val ossDomain: String
        get() = "http://oss-ap-southeast-1.aliyuncs.com"

    override val meituanDomain: String
        get() = "http://developer.waimai.meituan.com"
    /**
     * Same address as orderBackupDomain, so DomainManager's crosswise copy of the two gives equal
     * fields.
     */
    override val orderDomain: String
        get() = "http://order-singapore.retail.example/"

    override val walletDomain: String
        get() = "http://wallet-singapore.retail.example/"
    override val wmbDomain: String
        get() = "http://wmb.retail.example/"
    override val fileDomain: String
        get() = "http://file.global-retail.example/"

    override val transactionUrl: String
        get() = interfaceDomain+"new/transaction/index"
    override val orderBackupDomain: String
        get() = "http://order-singapore.retail.example/"
    /**
     * No trailing "/". This becomes DomainManager's interfaceDomain, the first HOST_LIST entry,
     * with host "singapore.retail.example".
     */
    override val slbDomain: String
        get() = "http://singapore.retail.example"
    override val openTableDomain: String
        get() = "http://open-table-singapore.retail.example/"
    override val ossHost: String
        get() = "oss-ap-southeast-1.aliyuncs.com"

    override val newsSystemDomain: String
        get() = "http://abroad-news-system.retail.example"
    override val accountDomain: String
        get() = "http://account.accounts.example"
    override val oauthDomain: String
        get() = "https://xiao-oauth.partner.example/xpj"
    override val adsDomain: String
        get() = "http://ads.ads-network.example/"
    override val mnsEndpoint: String
        get() = "http://YOUR_ACCOUNT_ID.mns.ap-southeast-1.aliyuncs.com/"
    override val interfaceDomain: String
        get() = "http://interface.global-retail.example/"

    override val merchantDomain: String
        get() = "http://merchant-hair.accounts.example/"
    override val accountUrl: String
        get() = "$accountDomain/"

    override val ossEndpoint: String
        get() = "https://oss-ap-southeast-1.aliyuncs.com"
    override val xiaoDomain: String
        get() = "https://xiao.partner.example"

    override val newsSystemNginxDomain: String
        get() = "http://abroad-news-system-nginx.retail.example"
    override val walletUrl: String
        get() = "http://wallet-singapore.retail.example/"
    /**
     * Fetches prod.json from the same CDN host as the pre config. The t value is the time of
     * reading, taken once by loadDomains.
     */
    override val configUrl: String
        get() = "https://cdn.retail-cn.example/client_domain/prod.json?t=${System.currentTimeMillis()}"

    override val orderMirrorDomain: String
        get() = "http://order.asia-retail.example/"

    override val cdnDomain: String
        get() = "https://cdn.retail-cn.example/"

    override val hotpatchDomain: String
        get() = "http://hotpatch-singapore.retail-cn.example"

    override val apkBucket: String
        get() = "retail-singapore-cdn-image"
}
