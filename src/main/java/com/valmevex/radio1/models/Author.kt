/*
 * Immutable value holding an href and an embeddable flag.
 */
package com.valmevex.radio1.models

data class Author(
    val embeddable: Boolean,
    val href: String
)
