/*
 * Immutable pair of a numeric id and an href string.
 */
package com.valmevex.radio1.models

data class PredecessorVersion(
    val id: Long,
    val href: String
)
