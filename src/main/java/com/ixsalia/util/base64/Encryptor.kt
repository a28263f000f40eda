package com.ixsalia.util.base64

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The encoding of the app's messages to its server and their signatures. Messages travel as
 * Base64 of their UTF-8 text ([SignatureHelper.encrypt]; the "Alt" form is the URL-safe alphabet
 * without padding). Signatures are HMAC-SHA256 in lower-case hex.
 */
object Encryptor {

    @JvmStatic
    fun encrypt(text: String?): String = SignatureHelper.encrypt(text)

    @JvmStatic
    fun getSignatureHelper(): SignatureHelper = SignatureHelper

    object SignatureHelper {

        @JvmStatic
        fun encrypt(text: String?): String = Base64Codec.encode((text ?: "").toByteArray(StandardCharsets.UTF_8)) ?: ""

        /** The text of [encoded]; text that is not Base64 is given back as it is. */
        @JvmStatic
        fun decrypt(encoded: String?): String {
            if (encoded == null) return ""
            val bytes = Base64Codec.decode(encoded) ?: return encoded
            return String(bytes, StandardCharsets.UTF_8)
        }

        @JvmStatic
        fun decode(encoded: String?): String = decrypt(encoded)

        @JvmStatic
        fun encryptAlt(text: String?): String =
            encrypt(text).replace('+', '-').replace('/', '_').trimEnd('=')

        @JvmStatic
        fun decryptAlt(encoded: String?): String {
            if (encoded == null) return ""
            var standard = encoded.replace('-', '+').replace('_', '/')
            while (standard.length % 4 != 0) standard += "="
            return decrypt(standard)
        }

        /** SHA-256 of [data] in hex. */
        @JvmStatic
        fun sign(data: String?): String =
            hex(MessageDigest.getInstance("SHA-256").digest((data ?: "").toByteArray(StandardCharsets.UTF_8)))

        /** HMAC-SHA256 of [data] with [key], in hex. */
        @JvmStatic
        fun sign(data: ByteArray, key: ByteArray): String {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(if (key.isEmpty()) ByteArray(1) else key, "HmacSHA256"))
            return hex(mac.doFinal(data))
        }

        @JvmStatic
        fun sign(data: String?, key: String?): String =
            sign((data ?: "").toByteArray(StandardCharsets.UTF_8), (key ?: "").toByteArray(StandardCharsets.UTF_8))

        /** The signature header of a request: [data] signed with [key]. */
        @JvmStatic
        fun encrypt(data: String?, key: String?): String = sign(data, key)

        private fun hex(bytes: ByteArray): String {
            val sb = StringBuilder(bytes.size * 2)
            for (b in bytes) sb.append(String.format("%02x", b))
            return sb.toString()
        }
    }
}
