/*
 * Returns true only for strings of exactly eleven digits 0-9 and nothing else.
 */
package com.ixsalia.util.helpers

import java.util.regex.Pattern

object PhoneValidator {
    @JvmStatic
    fun isMobileNumber(phoneNumber: String): Boolean {
        return Pattern.matches("^[\\d]{11}\$", phoneNumber)
    }
}
