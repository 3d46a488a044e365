/*
 * Nests event payload data classes, each a distinct type that a listener can filter by class.
 */
package com.valmevex.radio1.utils

class RxEvent {

    data class EventReloadPlayer(val np: String)

    data class EventReloadNotificationBubble(val count: Int)

}
