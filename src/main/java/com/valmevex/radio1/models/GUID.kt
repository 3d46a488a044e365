/*
 * Immutable value wrapping a single rendered string, with value-based equality.
 */
package com.valmevex.radio1.models

data class GUID(
    val rendered: String
)
