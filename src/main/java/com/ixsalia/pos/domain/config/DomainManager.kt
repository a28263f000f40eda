/*
 * Holds the app's current server addresses in one process-wide object and keeps them up to date.
 * On first access, loadDomains fills the fields from a built-in DomainConfig chosen by environment
 * and brand. It then overlays the domain JSON last saved in preferences and rebuilds HOST_LIST
 * from the hosts of twelve fields. fetchDomains downloads new JSON from configUrl; UpdateCallback
 * checks that it parses and saves it, and applyAllDomains overlays it again, rebuilds HOST_LIST,
 * re-runs the startup and client initialisers, and reports the ServerUrls values in encrypted
 * form. Readers use the getters, which return whatever the last overlay left.
 */
package com.ixsalia.pos.domain.config

import app.pay.brand.BrandManage
import app.pay.startup.StartupTasks
import app.jaldevia.TrackLogger
import com.ixsalia.basic.LQKVersion
import com.ixsalia.basic.RootApplication
import com.ixsalia.pos.core.DomainConfig
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.base64.Encryptor
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.log.Logger
import com.ixsalia.util.network.ApiClient
import com.ixsalia.util.network2.TextRequestCallBack
import java.lang.reflect.Method
import java.net.MalformedURLException
import java.net.URL

object DomainManager {

    /**
     * Taken only from the built-in config in loadDomains; no remote JSON key changes it.
     */
    var versionCode: Int = 0
        private set

    /**
     * Filled by updateHostList. Each rebuild assigns a new list instead of changing this one, so a
     * caller that kept the list from getCloudBaseUrl keeps the older hosts.
     */
    var HOST_LIST: ArrayList<String> = ArrayList()
        private set


    /**
     * 热补丁域名配置信息
     */
    /*热补丁域名*/
    private var hotpatchDomain = ""
    fun getHotpatchDomain() = hotpatchDomain
    /*CDN 图片库域名*/
    var imageDomain = ""
        private set

    /**
     * 接口相关域名
     */
    /*online 域名*/
    private var onlineDomain: String = ""
    fun getOnlineDomain() = onlineDomain
    /*open-table 域名*/
    private var openTableDomain: String = ""
    fun getOpenTableDomain() = openTableDomain
    /*wallet 域名*/
    private var walletDomain: String = ""
    fun getWalletDomain() = walletDomain
    /**
     * The built-in config fills this from its walletDomain, while walletDomain above comes from
     * its walletUrl; a remote wallet key sets both to the same value with a trailing "/".
     */
    var walletGaDomain: String = ""
        private set

    private var channelDomain: String = ""
    fun getChannelDomain() = channelDomain
    /*订单备份 域名*/
    private var orderDomain: String = ""
    fun getOrderDomain() = orderDomain
    /*备份订单查询*/
    private var orderBackupDomain: String = ""
    fun getOrderBackupDomain() = orderBackupDomain
    /*下载 域名*/
    private var downloadDomain: String = ""
    fun getDownloadDomain() = downloadDomain
    var transactionUrl: String = ""
        private set

    /**
     * 其他域名信息
     */
    var appKey: String = ""
        private set
    private var swooleDomain: String = ""
    fun getSwooleDomain() = swooleDomain
    private var fileDomain: String = ""
    fun getFileDomain() = fileDomain
    private var newsSystemDomain: String = ""
    fun getNewsSystemDomain() = newsSystemDomain
    var newsSystemNginxDomain: String = ""
        private set
    private var accountUrl: String = ""
    fun getAccountUrl() = accountUrl
    private var accountDomain: String = ""
    fun getAccountDomain() = accountDomain
    private var meituanDomain: String = ""
    fun getMeituanDomain() = meituanDomain
    private var cdnDomain: String = ""
    fun getCdnDomain() = cdnDomain
    private var wmbDomain = ""
    fun getWmbDomain() = wmbDomain
    private var adsDomain: String = ""
    fun getAdsDomain() = adsDomain

    /**
     * 阿里移动服务
     */
    var ossBucketDomain = ""
        private set
    private var ossDomain = ""
    fun getOssDomain() = ossDomain
    private var ossHost = ""
    fun getOssHost() = ossHost
    private var apkBucket = ""
    fun getApkBucket() = apkBucket
    var ossEndpoint = ""
        private set
    var mnsEndpoint = ""
        private set

    /**
     * Filled from the config's slbDomain, not its interfaceDomain (which goes to onlineDomain).
     * The remote "interface" key replaces it without adding "/". It is the first HOST_LIST entry
     * and the value of getFirstAppKey.
     */
    private var interfaceDomain: String = "" //slb
    fun getInterfaceDomain() = interfaceDomain
    private var oauthDomain: String = ""
    fun getOauthDomain() = oauthDomain
    private var xiaoDomain: String = ""
    fun getXiaoDomain() = xiaoDomain
    private var orderMirrorDomain: String = ""
    fun getOrderMirrorDomain() = orderMirrorDomain

    /** The CDN image library, where the app's pictures and resources are kept. */
    fun getResourceDomain() = imageDomain
    /** The login service is on the account domain, which carries no trailing "/". */
    fun getLoginDomain() = accountDomain
    /** Base URL of the on-line and off-line Retrofit clients: the online domain, ending in "/". */
    fun getRetrofitBaseUrl() = onlineDomain
    /** The file server, ending in "/"; its upload and download scripts are appended. */
    fun getFileServerUrl() = fileDomain
    /** The message centre. */
    fun getMessageHost() = newsSystemDomain
    /** The server hosts that the cloud service's client resolves ahead of its first request. */
    fun getCloudBaseUrl(): ArrayList<String> = HOST_LIST
    /* The cloud service signs its requests for these three domains (its domain list). */
    fun getFirstAppKey() = interfaceDomain
    fun getSecondAppKey() = onlineDomain
    fun getThirdAppKey() = walletDomain

    /**
     * Set once by loadDomains and never overlaid by remote JSON, so every fetch uses the address
     * chosen at load time.
     */
    private var configUrl: String = ""

    /**
     * Becomes true once onData accepts a downloaded JSON, and nothing here resets it. From then
     * on, fetchDomains returns at once unless forceUpdate is true.
     */
    private var loading = false

    /**
     * Runs on first access to DomainManager. Properties are initialised in source order, so every
     * field that loadDomains writes must be declared above this block; a field declared below
     * would have its initialiser run afterwards and overwrite the loaded value. Loading reads
     * preferences through RootApplication, which therefore has to be ready before that first
     * access.
     */
    init {
        loadDomains()
    }

    /**
     * Declared after init, so it is still unset while loadDomains runs from there; only
     * fetchDomains uses it.
     */
    private val LOCK = Object()

    private fun createSingaporeConfig(): DomainConfig {
        return SingaporeDomainConfig()
    }

    /**
     * Precedence: an environment of "pre" wins over everything. Next, an overseas brand gives the
     * Singapore values. Otherwise the stored use-pre-domain preference chooses pre over the
     * fallback. For example, an overseas brand in the "pre" environment still gets
     * PreDomainConfig.
     */
    private fun createConfig(): DomainConfig {
        val domainConfig: DomainConfig
        domainConfig = if (LQKVersion.getEnv() == "pre") {
            createPreConfig()
        } else if (BrandManage.getInstance().isOverseas()) {
            createSingaporeConfig()
        } else {
            if (RootApplication.getIxsaliaPreferenceManager().isUsePreDomain()) {
                createPreConfig()
            } else createFallbackConfig()
        }
        return domainConfig
    }

    private fun createFallbackConfig(): DomainConfig {
        return FallbackDomainConfig()
    }

    private fun updateHostList() {
        try {
            HOST_LIST = ArrayList<String>(
                    listOf(
                            if (interfaceDomain.contains("http")) URL(interfaceDomain).host else interfaceDomain, //slb
                            if (orderDomain.contains("http")) URL(orderDomain).host else orderDomain,
                            if (hotpatchDomain.contains("http")) URL(hotpatchDomain).host else hotpatchDomain,
                            if (walletDomain.contains("http")) URL(walletDomain).host else walletDomain,
                            if (onlineDomain.contains("http")) URL(onlineDomain).host else onlineDomain,
                            if (openTableDomain.contains("http")) URL(openTableDomain).host else openTableDomain,
                            if (channelDomain.contains("http")) URL(channelDomain).host else channelDomain,
                            if (downloadDomain.contains("http")) URL(downloadDomain).host else downloadDomain,
                            if (transactionUrl.contains("http")) URL(transactionUrl).host else transactionUrl,
                            if (fileDomain.contains("http")) URL(fileDomain).host else fileDomain,
                            if (newsSystemDomain.contains("http")) URL(newsSystemDomain).host else newsSystemDomain,
                            if (newsSystemNginxDomain.contains("http")) URL(newsSystemNginxDomain).host else newsSystemNginxDomain

                    )
            )
            Logger.d("_LQK", "URLLIST:$HOST_LIST")
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

    }

    private fun createPreConfig(): DomainConfig {
        return PreDomainConfig()
    }


    // 通过反射收集 ServerUrls 各方法的返回值，加密后上报
    private fun uploadDomainInfo() {
        val clz: Class<out Any> = ServerUrls.instance::class.java
        val urlData = ServerUrls.instance
        val jsonInfo = org.json.JSONObject()
        // Class.methods lists every public method, including those inherited from Object. Each is
        // invoked with no arguments, so a method that needs arguments throws and is skipped by the
        // empty catch, as is any other failure. Results are keyed by method name, so a later
        // method with the same name overwrites an earlier one.
        for (method: Method in clz.methods) {
            try {
                method.isAccessible = true
                val value: String = (method.invoke(urlData)).toString()
                jsonInfo.put(method.name, value)
            } catch (e: Exception) {
            }
        }
        val json: String = jsonInfo.toString()
        // The JSON text goes through Encryptor.encrypt before TrackLogger sends it under the "U-L"
        // tag, so the log holds only the encrypted form.
        TrackLogger.trackInfoLog("U-L", Encryptor.encrypt(json))

    }

    /**
     * Overlays the saved JSON. Only when there was saved JSON does it rebuild HOST_LIST and then
     * re-run the startup tasks and the tracking, Retrofit and cloud service initialisers, in that
     * order, after the new values are in place. The report of ServerUrls values runs in either
     * case.
     */
    private fun applyAllDomains() {
        val applySucc = applyRemoteDomains()
        if (applySucc) {
            updateHostList()
            StartupTasks.run()
            RootApplication.initTrackingConfig()
            RootApplication.initRetrofitClients()
            RootApplication.initCloudService()
        }
        uploadDomainInfo()
    }

    /**
     * Sets the domain fields from the chosen built-in config, then lets the saved remote JSON
     * override whatever keys it names. Clients are not re-initialised here; that happens only
     * through applyAllDomains.
     */
    fun loadDomains() {
        val domainConfig = createConfig()

        /**
         * 热补丁域名配置信息
         */
        /*热补丁域名*/
        hotpatchDomain = domainConfig.hotpatchDomain
        /*CDN 图片库域名*/
        imageDomain = domainConfig.cdnImageDomain

        /**
         * 接口相关域名
         */
        /*online 域名*/
        onlineDomain = domainConfig.interfaceDomain
        /*open-table 域名*/
        openTableDomain = domainConfig.openTableDomain
        /*wallet 域名*/
        walletDomain = domainConfig.walletUrl
        walletGaDomain = domainConfig.walletDomain

        channelDomain = domainConfig.channelDomain
        /*订单备份 域名*/
        orderDomain = domainConfig.orderBackupDomain
        // orderDomain above takes the config's orderBackupDomain, and this field takes its
        // orderDomain. PreDomainConfig and SingaporeDomainConfig give both the same address, and a
        // remote "order" key also sets both alike.
        orderBackupDomain = domainConfig.orderDomain
        /*下载 域名*/
        downloadDomain = domainConfig.downloadDomain
        // PreDomainConfig and SingaporeDomainConfig derive this as their interfaceDomain plus
        // "new/transaction/index". That is the same base that fills onlineDomain, which matches
        // how applyRemoteDomains derives it from the new onlineDomain.
        transactionUrl = domainConfig.transactionUrl

        /**
         * 其他域名信息
         */
        /*app key*/
        versionCode = domainConfig.versionCode
        appKey = domainConfig.appKey
        swooleDomain = domainConfig.swooleDomain
        fileDomain = domainConfig.fileDomain
        /** 消息推送“消息中心”域名及Nginx域名 */
        newsSystemDomain = domainConfig.newsSystemDomain
        newsSystemNginxDomain = domainConfig.newsSystemNginxDomain
        /** 消息推送地址 */
        domainConfig.messagePushUrl
        accountUrl = domainConfig.accountUrl
        accountDomain = domainConfig.accountDomain
        meituanDomain = domainConfig.meituanDomain
        cdnDomain = domainConfig.cdnDomain
        wmbDomain = domainConfig.wmbDomain
        adsDomain = domainConfig.adsDomain

        /**
         * 阿里移动服务
         */
        ossBucketDomain = domainConfig.ossBucketDomain
        ossDomain = domainConfig.ossDomain
        ossHost = domainConfig.ossHost
        apkBucket = domainConfig.apkBucket
        ossEndpoint = domainConfig.ossEndpoint
        mnsEndpoint = domainConfig.mnsEndpoint

        interfaceDomain = domainConfig.slbDomain//slb
        oauthDomain = domainConfig.oauthDomain
        xiaoDomain = domainConfig.xiaoDomain
        orderMirrorDomain = domainConfig.orderMirrorDomain
        domainConfig.merchantDomain

        // Read only once, so the ?t= timestamp that the Pre and Singapore getters append is fixed
        // here, and every later fetch sends the same query.
        configUrl = domainConfig.configUrl

        // JSON saved by an earlier download overrides the built-in values from startup. Its false
        // result on an empty store is ignored, and the host list is built in either case.
        applyRemoteDomains()
        updateHostList()
    }

    /**
     * Returns false, changing nothing, when no domain JSON is saved. Otherwise it overlays only
     * the keys present and returns true. Stored text that does not parse makes the JSONObject
     * constructor throw JSONException, which this method does not catch.
     */
    fun applyRemoteDomains() : Boolean {
        var bProduction: Boolean
        val json = RootApplication.getIxsaliaPreferenceManager().getDomainJson()
        if (StringUtils.isBlank(json)) {
            return false
        }

        // Server type 1 selects the "onlineGA" and "walletGA" keys, and any other type selects
        // "online" and "wallet". No other key depends on it.
        bProduction = RootApplication.getIxsaliaPreferenceManager().getServerType() == 1

        val jsonDomain = org.json.JSONObject(json)
        if (jsonDomain.has("hotpatch")) {
            hotpatchDomain = jsonDomain.getString("hotpatch")
        }
        if (bProduction) {
            if (jsonDomain.has("onlineGA")) {
                onlineDomain = jsonDomain.getString("onlineGA") + "/"
                transactionUrl = onlineDomain + "new/transaction/index"
            }
        } else {
            if (jsonDomain.has("online")) {
                onlineDomain = jsonDomain.getString("online") + "/"
                transactionUrl = onlineDomain + "new/transaction/index"
            }
        }

        if (jsonDomain.has("open-table")) {
            openTableDomain = jsonDomain.getString("open-table") + "/"
        }


        if (bProduction) {
            if (jsonDomain.has("walletGA")) {
                walletDomain = jsonDomain.getString("walletGA") + "/"
                walletGaDomain = jsonDomain.getString("walletGA") + "/"
            }
        } else {
            if (jsonDomain.has("wallet")) {
                walletDomain = jsonDomain.getString("wallet") + "/"
                walletGaDomain = jsonDomain.getString("wallet") + "/"
            }
        }

        // The channel, download, news-system, news-system-nginx, account, interface, hotpatch and
        // oss values are taken as given; the other keys get "/" appended. A JSON value that
        // already ends in "/" would therefore end in "//".
        if (jsonDomain.has("channel")) {
            channelDomain = jsonDomain.getString("channel")
        }

        if (jsonDomain.has("order")) {
            orderDomain = jsonDomain.getString("order") + "/"
            orderBackupDomain = jsonDomain.getString("order") + "/"
        }
        if (jsonDomain.has("download")) {
            downloadDomain = jsonDomain.getString("download")
        }
        if (jsonDomain.has("swoole")) {
            swooleDomain = jsonDomain.getString("swoole") + "/"
        }

        if (jsonDomain.has("file")) {
            fileDomain = jsonDomain.getString("file") + "/"
        }
        if (jsonDomain.has("news-system")) {
            newsSystemDomain = jsonDomain.getString("news-system")//消息推域名
        }
        if (jsonDomain.has("news-system-nginx")) {
            newsSystemNginxDomain = jsonDomain.getString("news-system-nginx")//消息推域名
        }
        if (jsonDomain.has("qrcode-login")) {
            accountUrl = jsonDomain.getString("qrcode-login") + "/"
        }
        // Kept without "/", as getLoginDomain's note requires.
        if (jsonDomain.has("account")) {
            accountDomain = jsonDomain.getString("account")
        }
        if (jsonDomain.has("wmb")) {
            wmbDomain = jsonDomain.getString("wmb") + "/"
        }
        if (jsonDomain.has("ads")) {
            adsDomain = jsonDomain.getString("ads") + "/"
        }
        if (jsonDomain.has("interface")) {
            interfaceDomain = jsonDomain.getString("interface")//slb
        }
        if (jsonDomain.has("order-mirror")) {
            orderMirrorDomain = jsonDomain.getString("order-mirror") + "/"
        }
        if (jsonDomain.has("cdn")) {
            cdnDomain = jsonDomain.getString("cdn") + "/"
        }
        if (jsonDomain.has("oss")) {
            ossEndpoint = jsonDomain.getString("oss")
        }
        if (jsonDomain.has("mns")) {
            mnsEndpoint = jsonDomain.getString("mns") + "/"
        }
        if (jsonDomain.has("hair")) {
            jsonDomain.getString("hair")
        }
        return true
    }

    /**
     * Uses the same source and the same server-type choice as applyRemoteDomains, but changes only
     * the online, transaction and wallet fields; every other field keeps its value. Returns false
     * without changes when nothing is saved.
     */
    fun applyBasicDomains() : Boolean {
        val bProduction: Boolean
        val json = RootApplication.getIxsaliaPreferenceManager().getDomainJson()
        if (StringUtils.isBlank(json)) {
            return false
        }

        bProduction = RootApplication.getIxsaliaPreferenceManager().getServerType() == 1

        val jsonDomain = org.json.JSONObject(json)
        if (bProduction) {
            if (jsonDomain.has("onlineGA")) {
                onlineDomain = jsonDomain.getString("onlineGA") + "/"
                transactionUrl = onlineDomain + "new/transaction/index"
            }
        } else {
            if (jsonDomain.has("online")) {
                onlineDomain = jsonDomain.getString("online") + "/"
                transactionUrl = onlineDomain + "new/transaction/index"
            }
        }
        if (bProduction) {
            if (jsonDomain.has("walletGA")) {
                walletDomain = jsonDomain.getString("walletGA") + "/"
                walletGaDomain = jsonDomain.getString("walletGA") + "/"
            }
        } else {
            if (jsonDomain.has("wallet")) {
                walletDomain = jsonDomain.getString("wallet") + "/"
                walletGaDomain = jsonDomain.getString("wallet") + "/"
            }
        }

        return true
    }

    /**
     * Returns at once when a download was already accepted and forceUpdate is false; the same test
     * is repeated inside LOCK. With a network, it requests configUrl through ApiClient.getAsync
     * and leaves the reply to UpdateCallback, whose onData takes no lock. Without a network, it
     * applies the saved JSON right away under the lock.
     */
    fun fetchDomains(forceUpdate: Boolean) {
        if (loading && !forceUpdate) {
            return
        }
        synchronized(LOCK) {
            if (loading && !forceUpdate) {
                return
            }
            if (NetworkUtils.isNetworkConnected(RootApplication.getAppContext())) {
                ApiClient.getAsync(configUrl, UpdateCallback())
            } else {
                applyAllDomains()
            }
        }

    }

    private fun saveDomainJson(domainJson: String) {
        RootApplication.getIxsaliaPreferenceManager().setDomainJson(domainJson)
    }

    /**
     * Handles the reply from configUrl. Errors are only logged, so the current and saved domains
     * stay as they were.
     */
    class UpdateCallback : TextRequestCallBack {
        override fun onStart() {

        }

        override fun onError(code: Int, errorMessage: String, throwable: Throwable) {
            TrackLogger.logThrowable(throwable)
        }

        /**
         * Blank or unparsable text is dropped before anything is saved, so this path never stores
         * text that fails to parse.
         */
        override fun onData(domainStr: String) {
            if (StringUtils.isBlank(domainStr)) {
                return
            }

            try {
                org.json.JSONObject(domainStr)
            } catch (e: org.json.JSONException) {
                TrackLogger.logThrowable(e)
                return
            }
            DomainManager.loading = true
            // Saved before applying, because applyAllDomains reads the JSON back from preferences,
            // not from domainStr.
            DomainManager.saveDomainJson(domainStr)
            DomainManager.applyAllDomains()
        }
    }
}
