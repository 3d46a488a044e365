/*
 * Gives seven entries integer values zero to six, matching declaration order.
 */
package com.valmevex.radio1.enums

enum class HomeItemNames(val value:Int) {
    MENU(0),
    RADIOS(1),
    TVS(2),
    NEWS(3),
    TOP20(4),
    TOP40(5),
    EDIT(6)
}
