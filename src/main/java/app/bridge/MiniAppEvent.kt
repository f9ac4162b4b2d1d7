package app.bridge

/**
 * The page's request to open the mini app with this id.
 */
class MiniAppEvent(val id: String)
