/*
 * Immutable value holding several lists of link objects; equality, hashCode and copy come from the
 * data class.
 */
package com.valmevex.radio1.models

data class Links(
    val self: List<About>,
    val collection: List<About>,
    val about: List<About>,
    val author: List<Author>,
    val replies: List<Author>,
    val versionHistory: List<VersionHistory>,
    val predecessorVersion: List<PredecessorVersion>? = null,
    val wpFeaturedmedia: List<Author>? = null,
    val wpAttachment: List<About>,
    val wpTerm: List<WpTerm>,
    val curies: List<Cury>
)
