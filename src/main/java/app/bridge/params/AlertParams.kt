package app.bridge.params

/**
 * An alert with up to three buttons; the pressed button's id goes back with the request id.
 */
class AlertParams(
    val requestId: String,
    val title: String?,
    val message: String?,
    val buttons: List<Button>
) {
    /**
     * Only the first three buttons are shown, in positive, negative, neutral order.
     */
    class Button(val id: Int, val text: String, val style: ButtonStyle)

    /**
     * "default" or "destructive".
     */
    class ButtonStyle(val type: String)
}
