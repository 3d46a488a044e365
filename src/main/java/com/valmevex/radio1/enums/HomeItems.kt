/*
 * Gives nine entries integer values zero to eight, matching declaration order.
 */
package com.valmevex.radio1.enums

enum class HomeItems(val value:Int) {
    MENU(0),
    RADIOS(1),
    TVS(2),
    NEWS(3),
    TOP20(4),
    TOP40(5),
    PODCASTS(6),
    PODCASTCATEGORIES(7),
    EDIT(8)
}
