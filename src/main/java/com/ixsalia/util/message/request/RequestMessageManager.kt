/*
 * Holds the registry for request messages: named signal sources, message callbacks and a config
 * carrying the policy. start and stop only launch or halt the receiving service through the
 * context, while release separately stops that service's timer.
 */
package com.ixsalia.util.message.request

import android.content.Context
import android.content.Intent
import java.util.Collections

class RequestMessageManager(private val context: Context, config: RequestConfig) {
    /**
     * Keyed by each source's name(), so a later source with the same name replaces the earlier
     * one.
     */
    private val signalSources: MutableMap<String, MessagePolicy.SignalSource> = HashMap()
    private val callbackList: MutableList<MessageCallback> = ArrayList()
    private val config: RequestConfig

    /**
     * 是否启用接收请求消息服务
     */
    private var enabled = true

    private fun startService() {
        val intent = Intent(context, LqkRequestMessageService::class.java)
        context.startService(intent)
    }

    private fun stopService() {
        val intent = Intent(context, LqkRequestMessageService::class.java)
        context.stopService(intent)
    }

    fun addSignalSource(signalSource: MessagePolicy.SignalSource) {
        signalSources[signalSource.name()] = signalSource
    }

    fun policy(): MessagePolicy? {
        return config.policy
    }

    fun start() {
        // Only start checks this flag; stop always halts the service.
        if (enabled) {
            startService()
        }
    }

    fun stop() {
        stopService()
    }

    /**
     * Drops the poll timer that the service subscribed, so nothing keeps polling after stop().
     */
    fun release() {
        LqkRequestMessageService.stopTimer()
    }

    fun findSignalSource(name: String): MessagePolicy.SignalSource? {
        return signalSources[name]
    }

    fun addCallback(callback: MessageCallback) {
        callbackList.add(callback)
    }

    fun callbacks(): List<MessageCallback> {
        // Read-only view over the live list: later addCallback calls show through it, but callers
        // cannot change it.
        return Collections.unmodifiableList(callbackList)
    }

    interface MessageCallback {
        fun matches(type: String): Boolean
        fun onMessage(type: String, content: String)
    }

    /**
     * Built only through Builder; policy stays null unless Builder.policy was called, and policy()
     * returns that null.
     */
    class RequestConfig private constructor(builder: Builder) {
        val policy: MessagePolicy?

        class Builder {
            var policy: MessagePolicy? = null
                private set

            /**
             * 设置消息处理策略
             *
             * @param policy 消息处理策略
             */
            fun policy(policy: MessagePolicy): Builder {
                this.policy = policy
                return this
            }

            fun build(): RequestConfig {
                return RequestConfig(this)
            }
        }

        init {
            policy = builder.policy
        }
    }

    init {
        this.config = config
    }
}
