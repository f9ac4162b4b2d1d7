/*
 * Maps an alert button style to a color: the destructive color only when the type is exactly
 * destructive, otherwise the default.
 */
package app.ui.dialog

import app.bridge.params.AlertParams.ButtonStyle

class ButtonColorPicker(
    private val destructiveColor: Int,
    private val defaultColor: Int
) : (ButtonStyle) -> Int {

    override fun invoke(buttonStyle: ButtonStyle): Int {
        return if (buttonStyle.type == "destructive") {
            destructiveColor
        } else {
            defaultColor
        }
    }
}
