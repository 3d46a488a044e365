/*
 * Enum with one constant, Publish, so only that value can be represented.
 */
package com.valmevex.radio1.models

enum class Status {
    Publish
}
