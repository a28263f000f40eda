/*
 * Maps each DomainConfig property to one of the URL properties an implementation supplies, so a
 * class built from a list of server URLs can serve as a DomainConfig. Every override is a getter
 * that is read afresh on each access, so it returns the implementing value at that moment.
 */
package com.ixsalia.pos.domain.config

import com.ixsalia.pos.core.DomainConfig

/**
 * A domain configuration given as the servers' full URLs. It is a DomainConfig: each domain that
 * DomainManager reads is taken from the URL of the same server.
 */
interface ServerUrlProvider : DomainConfig {
    /**
     * Implementations supply these values; each override below returns one of them unchanged.
     */
    val onlineUrl: String
    val ossBucketUrl: String
    val walletAssetUrl: String
    val walletCdnUrl: String
    val cdnUrl: String
    val imageCdnUrl: String
    val ossHttpUrl: String
    val adsUrl: String
    val transactionIndexUrl: String
    val orderBackupUrl: String
    val wmbUrl: String
    val orderUrl: String
    val openTableUrl: String
    val clientDomainConfigUrl: String
    val xiaoServerUrl: String
    val oauthUrl: String
    val mnsUrl: String
    val meituanDeveloperUrl: String
    val fileUrl: String
    val channelUrl: String
    val interfaceUrl: String
    val partnerOrderUrl: String
    val downloadUrl: String
    val newsSystemUrl: String
    val newsSystemNginxUrl: String
    val swooleUrl: String
    val qrcodeLoginUrl: String
    val hotpatchUrl: String
    val merchantHairUrl: String
    /**
     * This is a bucket name, not a URL, and it is passed through as apkBucket.
     */
    val apkBucketName: String

    override val configUrl: String get() = clientDomainConfigUrl
    override val newsSystemDomain: String get() = newsSystemUrl
    /**
     * The two wallet properties are crossed by name: walletDomain reads the asset URL, and
     * walletUrl further down reads the CDN URL.
     */
    override val walletDomain: String get() = walletAssetUrl
    override val xiaoDomain: String get() = xiaoServerUrl
    override val apkBucket: String get() = apkBucketName
    override val merchantDomain: String get() = merchantHairUrl
    override val newsSystemNginxDomain: String get() = newsSystemNginxUrl
    override val accountDomain: String get() = accountUrl
    override val channelDomain: String get() = channelUrl
    override val fileDomain: String get() = fileUrl
    override val oauthDomain: String get() = oauthUrl
    override val ossDomain: String get() = ossHttpUrl
    override val downloadDomain: String get() = downloadUrl
    override val swooleDomain: String get() = swooleUrl
    override val orderDomain: String get() = orderUrl
    override val cdnDomain: String get() = cdnUrl
    override val wmbDomain: String get() = wmbUrl
    override val openTableDomain: String get() = openTableUrl
    /**
     * The order mirror domain comes from the partner order URL.
     */
    override val orderMirrorDomain: String get() = partnerOrderUrl
    override val cdnImageDomain: String get() = imageCdnUrl
    /**
     * slbDomain reads interfaceUrl, while interfaceDomain further down reads onlineUrl. Changing
     * either of these two vals moves a different domain than its name suggests.
     */
    override val slbDomain: String get() = interfaceUrl
    override val ossBucketDomain: String get() = ossBucketUrl
    override val meituanDomain: String get() = meituanDeveloperUrl
    override val mnsEndpoint: String get() = mnsUrl
    override val transactionUrl: String get() = transactionIndexUrl
    override val interfaceDomain: String get() = onlineUrl
    override val walletUrl: String get() = walletCdnUrl
    override val hotpatchDomain: String get() = hotpatchUrl
    override val adsDomain: String get() = adsUrl
    override val orderBackupDomain: String get() = orderBackupUrl
}
