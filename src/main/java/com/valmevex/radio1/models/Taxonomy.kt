/*
 * Enum with exactly two constants, Category and PostTag.
 */
package com.valmevex.radio1.models

enum class Taxonomy {
    Category,
    PostTag
}
