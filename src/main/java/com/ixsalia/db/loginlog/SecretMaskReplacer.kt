package com.ixsalia.db.loginlog

import kotlin.text.MatchResult

// Keeps the key part of a matched credential and hides its value.
internal val SecretMaskReplacer: (MatchResult) -> CharSequence = { matchResult ->
    "${matchResult.groupValues[1]}***"
}
