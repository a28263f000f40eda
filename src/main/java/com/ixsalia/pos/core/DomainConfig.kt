/*
 * Declares, as read-only properties, the server addresses, storage endpoints, keys and version
 * number that one environment supplies. DomainManager.createConfig picks one implementation, and
 * loadDomains copies its values into DomainManager's own fields, not always under the same name:
 * interfaceDomain feeds onlineDomain, slbDomain feeds interfaceDomain, and walletUrl feeds
 * walletDomain.
 */
package com.ixsalia.pos.core

/**
 * 单一环境下的域名配置信息
 */
interface DomainConfig {
    /**
     * The address that DomainManager.fetchDomains downloads the domain JSON from; loadDomains
     * reads it only once.
     */
    val configUrl: String
    val newsSystemDomain: String
    val walletDomain: String
    val versionCode: Int
    val xiaoDomain: String
    val apkBucket: String
    val merchantDomain: String
    val newsSystemNginxDomain: String
    val accountDomain: String
    val channelDomain: String
    val fileDomain: String
    val oauthDomain: String
    val ossDomain: String
    val downloadDomain: String
    val swooleDomain: String
    val orderDomain: String
    val cdnDomain: String
    val ossEndpoint: String
    val appKey: String
    val wmbDomain: String
    val messagePushUrl: String
    val openTableDomain: String
    val orderMirrorDomain: String
    val cdnImageDomain: String
    val slbDomain: String
    val ossBucketDomain: String
    val meituanDomain: String
    val mnsEndpoint: String
    val transactionUrl: String
    val accountUrl: String
    val hotpatchDomain: String
    val interfaceDomain: String
    val walletUrl: String
    val ossHost: String
    val adsDomain: String
    val orderBackupDomain: String
}
