/*
 * Supplies TLS pieces for network clients: a socket factory from a freshly initialised SSLContext,
 * and a hostname verifier that defers to the platform default. Each createSslSocketFactory call
 * builds a new context and factory, while hostnameVerifier always returns the same private
 * singleton.
 */
package com.ixsalia.util.network

import java.security.SecureRandom
import java.security.cert.X509Certificate

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

object TrustAllSsl {
    init {
        // Built and discarded; not used by the socket factory
        object : X509TrustManager {
            override fun checkClientTrusted(certificates: Array<out X509Certificate>?, s: String?) {
            }

            override fun checkServerTrusted(certificates: Array<out X509Certificate>?, s: String?) {
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> {
                return arrayOf()
            }
        }
    }

    private val TRUST_ALL_MANAGERS =
        arrayOf<TrustManager>(object : X509TrustManager {
            override fun checkClientTrusted(certificates: Array<out X509Certificate>?, s: String?) {
            }

            override fun checkServerTrusted(certificates: Array<out X509Certificate>?, s: String?) {
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> {
                return arrayOf()
            }

        })

    /**
     * Passing null key and trust managers makes the context use the provider's default managers,
     * so server certificates are checked as usual. Any failure, such as an unknown protocol name,
     * is rethrown unchecked as a RuntimeException.
     */
    fun createSslSocketFactory(): SSLSocketFactory {
        try {
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, null, SecureRandom())
            return sslContext.getSocketFactory()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    val hostnameVerifier: HostnameVerifier
        get() = TrustAllHostnameVerifier

    private object TrustAllHostnameVerifier : HostnameVerifier {
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
            // The default verifier is looked up on every call, so a later
            // HttpsURLConnection.setDefaultHostnameVerifier change applies here too.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }
}
