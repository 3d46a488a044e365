/*
 * Enum with one constant, Wp, so only that value can be represented.
 */
package com.valmevex.radio1.models

enum class Name {
    Wp
}
