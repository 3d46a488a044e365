/*
 * Maps two entries to string values identical to their own names.
 */
package com.valmevex.radio1.enums

enum class PushNotificationTypes(val value:String) {
    normal("normal"),
    generic("generic")
}
