/*
 * Computes lowercase hex MD5 digests of UTF-8 text and builds signatures that hash the first ID
 * twice followed by a second value; the signing helpers return null when MD5 is unavailable.
 */
package com.ixsalia.util.base64

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * MD5签名
 */
object Md5Signer {
	@JvmStatic
	@Throws(NoSuchAlgorithmException::class)
	fun md5(input: String): String {
		//计算MD5函数
		val md = MessageDigest.getInstance("MD5")
		//传入待计算的字节
		md.update(input.toByteArray(Charsets.UTF_8))
		//摘要结果
		val bytes = md.digest()
		val buf = StringBuilder()

		for (b in bytes) {
			// Masking turns a negative byte such as -1 into 255, so it prints as ff rather than a
			// sign-extended value.
			var hex_str = Integer.toHexString(b.toInt() and 0xFF)

			// Pads values below 16, e.g. 10 to 0a, so every byte gives two characters and the
			// digest is 32 long.
			if (hex_str.length < 2) {
				hex_str = "0$hex_str"
			}

			buf.append(hex_str)
		}
		return buf.toString()
	}

	/**
	 * 计算 MD5(sShopID + sShopID + sUserID)，失败时返回 null
	 */
	@JvmStatic
	fun shopSign(sShopID: String, sUserID: String): String? {
		try {
			return md5(sShopID + sShopID + sUserID)
		} catch (e: NoSuchAlgorithmException) {
			e.printStackTrace()
		}

		return null
	}

	/**
	 * 生成MD5：MD5(sUserID + sUserID + sCheckFlag)，失败时返回 null
	 */
	@JvmStatic
	fun userSign(sUserID: String, sCheckFlag: String): String? {
		try {
			return md5(sUserID + sUserID + sCheckFlag)
		} catch (e: NoSuchAlgorithmException) {
			e.printStackTrace()
		}

		return null
	}

	/**
	 * 计算 MD5(sUserID + sUserID + sCheckFlag 的最后一个字符)，失败时返回 null
	 */
	@JvmStatic
	fun lastCharSign(sUserID: String, sCheckFlag: String): String? {
		// An empty sCheckFlag makes substring throw, and that exception is not caught here.
		val lastChar = sCheckFlag.substring(sCheckFlag.length - 1, sCheckFlag.length)
		try {
			return md5(sUserID + sUserID + lastChar)
		} catch (e: NoSuchAlgorithmException) {
			e.printStackTrace()
		}

		return null
	}
}
