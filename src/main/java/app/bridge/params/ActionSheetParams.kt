package app.bridge.params

/**
 * A list of options; the chosen one's id goes back to the page.
 */
class ActionSheetParams(
    val title: String?,
    val options: List<Option>
) {
    /**
     * The id, not the list position, is what goes back to the page.
     */
    class Option(val id: Int, val title: String)
}
