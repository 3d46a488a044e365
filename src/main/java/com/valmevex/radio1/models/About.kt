/*
 * Immutable value holding one href string, compared by value.
 */
package com.valmevex.radio1.models

data class About(
    val href: String
)
