/*
 * Pairs a Long count with an href string as an immutable value.
 */
package com.valmevex.radio1.models

data class VersionHistory (
    val count: Long,
    val href: String
)
