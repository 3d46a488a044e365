/*
 * Enum with one constant, HTTPSAPIWOrgRel, the only value an Href can take.
 */
package com.valmevex.radio1.models

enum class Href {
    HTTPSAPIWOrgRel
}
