/*
 * Mutable holder for a nullable remark text, plus checked and enabled flags.
 */
package com.ixsalia.entity

class FormState {
    var remark: String? = ""
    var checked = false
    var enabled = true
}
