/*
 * Stand-in for the SDL library and a car head unit, which no registry serves; compiled with the app.
 * SdlManager is the library side that SdlService talks to. HeadUnit is the car: a run or a test
 * connects it, reads what its screen shows and presses its soft buttons.
 */
package sdl

object HeadUnit {
    var isConnected = false
    var textFields: List<String> = emptyList()
    var graphic: String? = null
    var softButtons: List<String> = emptyList()
    internal var manager: SdlManager? = null

    /** Presses a soft button that the screen shows; the app's handler runs. */
    fun press(softButton: String) {
        if (softButton in softButtons) manager?.onButtonPress?.invoke(softButton)
    }
}

class SdlManager(val onButtonPress: (String) -> Unit) {

    /** Registers the app with the connected head unit. */
    fun start() {
        HeadUnit.manager = this
    }

    /** Fills the head unit's screen: text lines, an image URL and the soft buttons' labels. */
    fun show(textFields: List<String>, graphic: String?, softButtons: List<String>) {
        HeadUnit.textFields = textFields
        HeadUnit.graphic = graphic
        HeadUnit.softButtons = softButtons
    }

    fun dispose() {
        if (HeadUnit.manager == this) HeadUnit.manager = null
    }
}
