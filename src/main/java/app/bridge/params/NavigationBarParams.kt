package app.bridge.params

/**
 * Look of the top bar; a null field leaves that part as it is.
 */
class NavigationBarParams(
    val title: String? = null,
    val backgroundColor: String? = null,
    val textColor: String? = null,
    val showBackButton: Boolean? = null
)
