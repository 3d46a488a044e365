/*
 * Immutable value pairing a Name and an Href with a templated flag.
 */
package com.valmevex.radio1.models

data class Cury(
    val name: Name,
    val href: Href,
    val templated: Boolean
)
