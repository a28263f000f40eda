package com.ixsalia.util.network.annotation

/**
 * How a server call's body travels: [encryptDecrypt] turns the encoding of the request and the
 * decoding of the reply on, [encryptType] chooses the scheme (0 or 1; -1 none).
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class EncryptDecrypt(val encryptDecrypt: Boolean = true, val encryptType: Int = 0)
