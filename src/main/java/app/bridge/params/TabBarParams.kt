package app.bridge.params

/**
 * Bottom tabs of the screen; a click on one reports its id to the page.
 */
class TabBarParams(
    val isVisible: Boolean,
    val items: List<Item>
) {
    /**
     * The id is reported on a click, so it need not match the tab's position.
     */
    class Item(val id: Int, val title: String)
}
