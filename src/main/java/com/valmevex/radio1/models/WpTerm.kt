/*
 * Immutable value holding a taxonomy, an embeddable flag and an href string.
 */
package com.valmevex.radio1.models

data class WpTerm (
    val taxonomy: Taxonomy,
    val embeddable: Boolean,
    val href: String
)
