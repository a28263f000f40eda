/*
 * Supplies the built-in pre-environment addresses that DomainManager.createConfig picks when the
 * environment is "pre" or the use-pre-domain preference is set. Every getter recomputes its value
 * on each read. Most return fixed text, while transactionUrl is built from interfaceDomain and
 * configUrl carries the current time. Getters guarded by disabled would return "" when that flag
 * is true.
 */
package com.ixsalia.pos.domain.config

import com.ixsalia.pos.core.DomainConfig

internal class PreDomainConfig : DomainConfig {

    override val channelDomain: String
        get() = if (disabled) "" else "http://pos-pre-channel.retail.example"
    override val appKey: String
        get() = "YOUR_PRE_APP_KEY"

    override val versionCode: Int
        get() = 100571

    override val ossBucketDomain: String
        get() = "https://retail.oss-cn-qingdao.example"
    override val downloadDomain: String
        get() = if (disabled) "" else "http://pre-download.retail.example"

    override val cdnImageDomain: String
        get() = "http://retail-cdn-image.oss-cn-qingdao.example/"

    override val swooleDomain: String
        get() = if (disabled) "" else "http://swoole-pre.retail.example/"
    override val messagePushUrl: String
        get() = "http://retail-apk.oss-cn-qingdao.example/message_push_by_channel"

    override val ossDomain: String
        get() = "https://oss-cn-qingdao.aliyuncs.com"



    override val meituanDomain: String
        get() = "http://developer.waimai.meituan.com"
    /**
     * Same address as orderBackupDomain, so DomainManager's crosswise copy of the two leaves both
     * fields equal.
     */
    override val orderDomain: String
        get() = if (disabled) "" else "https://pos-pre-wallet-hch.retail.example/"
    override val walletDomain: String
        get() = if (disabled) "" else "http://pos-pre-wallet.retail.example/"
    override val wmbDomain: String
        get() = if (disabled) "" else "http://wmb.retail.example/"
    override val fileDomain: String
        get() = if (disabled) "" else "http://pre-file.retail.example/"
    override val transactionUrl: String
        get() = interfaceDomain+"new/transaction/index"
    override val orderBackupDomain: String
        get() = if (disabled) "" else "https://pos-pre-wallet-hch.retail.example/"
    /**
     * No trailing "/". DomainManager stores this as its interfaceDomain and puts its host first in
     * HOST_LIST.
     */
    override val slbDomain: String
        get() = "http://pos-pre-slb.retail.example"
    override val openTableDomain: String
        get() = if (disabled) "" else "http://pre-open-table.retail.example/"
    override val ossHost: String
        get() = "oss-cn-qingdao.aliyuncs.com"

    override val xiaoDomain: String
        get() = "https://xiao.partner.example"
    override val newsSystemDomain: String
        get() = if (disabled) "" else "http://pre-news-system.retail.example"
    /**
     * No trailing "/"; accountUrl below is the same address with one.
     */
    override val accountDomain: String
        get() = if (disabled) "" else "http://account-pre.accounts.example"
    override val oauthDomain: String
        get() = "https://xiao-oauth.partner.example/xpj"
    override val adsDomain: String
        get() = if (disabled) "" else "http://ads.ads-network.example/"

    override val mnsEndpoint: String
        get() = "http://YOUR_ACCOUNT_ID.mns.cn-hangzhou.aliyuncs.com/"
    override val interfaceDomain: String
        get() = if (disabled) "" else "http://pos-pre-interface.retail.example/"
    override val merchantDomain: String
        get() = "http://merchant-hair-pre.accounts.example/"


    override val accountUrl: String
        get() = if (disabled) "" else "http://account-pre.accounts.example/"

    override val ossEndpoint: String
        get() = "https://oss-cn-qingdao.aliyuncs.com"

    override val newsSystemNginxDomain: String
        get() = if (disabled) "" else "http://pre-news-system-nginx.retail.example"
    override val walletUrl: String
        get() = if (disabled) "" else "http://pos-pre-wallet.retail.example/"
    /**
     * The t query holds the milliseconds at the moment of reading; DomainManager reads this only
     * once, in loadDomains.
     */
    override val configUrl: String
        get() = "https://cdn.retail-cn.example/client_domain/pre.json?t=${System.currentTimeMillis()}"
    override val orderMirrorDomain: String
        get() = "http://order.asia-retail.example/"

    override val cdnDomain: String
        get() = "https://cdn.retail-cn.example/"

    override val hotpatchDomain: String
        get() = if (disabled) "" else "http://hotpatch-pre-slb.retail-cn.example"

    override val apkBucket: String
        get() = "retail-apk"

    /**
     * disabled is a private constant false, so every guarded getter returns its address. Unguarded
     * getters such as slbDomain, cdnDomain and configUrl ignore it.
     */
    companion object {
        private val disabled = false
    }

}
