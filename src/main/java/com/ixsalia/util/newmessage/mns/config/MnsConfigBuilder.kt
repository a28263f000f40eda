/*
 * Collects the queue service settings one setter at a time and freezes them into an MnsConfig of
 * read-only fields on build; the builder stays changeable, so each build takes a snapshot of the
 * values set so far.
 */
package com.ixsalia.util.newmessage.mns.config

/** The queue service's account, endpoints and queue, as the application sets them at start. */
class MnsConfig(
    val accessKeyId: String?,
    val accessKeySecret: String?,
    val accountId: String?,
    val regionId: String?,
    val securityToken: String?,
    val topicName: String?,
    val loginUrl: String?,
    val ossEndpoint: String?,
    val mnsEndpoint: String?,
    val queueName: String?
)

/**
 * Every setting starts null and none is required, so build succeeds even when no setter has been
 * called; setting a value twice keeps the last one.
 */
class MnsConfigBuilder {
    private var accessKeyId: String? = null
    private var accessKeySecret: String? = null
    private var accountId: String? = null
    private var regionId: String? = null
    private var securityToken: String? = null
    private var topicName: String? = null
    private var loginUrl: String? = null
    private var ossEndpoint: String? = null
    private var mnsEndpoint: String? = null
    private var queueName: String? = null

    /**
     * Each setter returns this builder through apply so calls can chain, and null clears a value.
     */
    fun setAccessKeyId(value: String?) = apply { accessKeyId = value }
    fun setAccessKeySecret(value: String?) = apply { accessKeySecret = value }
    fun setAccountId(value: String?) = apply { accountId = value }
    fun setRegionId(value: String?) = apply { regionId = value }
    fun setSecurityToken(value: String?) = apply { securityToken = value }
    fun setTopicName(value: String?) = apply { topicName = value }
    fun setLoginUrl(value: String?) = apply { loginUrl = value }
    fun setOssEndpoint(value: String?) = apply { ossEndpoint = value }
    fun setMnsEndpoint(value: String?) = apply { mnsEndpoint = value }
    fun setQueueName(value: String?) = apply { queueName = value }

    /**
     * The argument order must match the MnsConfig constructor: all ten are nullable Strings, so a
     * swap would still compile.
     */
    fun build() = MnsConfig(accessKeyId, accessKeySecret, accountId, regionId, securityToken,
        topicName, loginUrl, ossEndpoint, mnsEndpoint, queueName)
}
