package com.ixsalia.util.base64

import java.io.File
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object FileEncryptor {
    /**
     * Writes [sourcePath] encrypted to [targetPath]: AES/CBC/PKCS5Padding under the MD5 of [key]
     * with a zero IV. Returns false when the source is missing or anything fails.
     */
    @JvmStatic
    fun encryptFile(sourcePath: String, targetPath: String, key: String): Boolean {
        val source = File(sourcePath)
        if (!source.isFile) return false
        return try {
            val secret = SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.toByteArray(Charsets.UTF_8)), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, secret, IvParameterSpec(ByteArray(16)))
            source.inputStream().use { input ->
                CipherOutputStream(File(targetPath).outputStream(), cipher).use { input.copyTo(it) }
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            File(targetPath).delete()
            false
        }
    }
}
