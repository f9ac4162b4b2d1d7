package app.bridge.task

import app.bridge.params.NavigationBarParams

/**
 * Runnable that sets up the navigation bar.
 */
class SetNavigationBarTask(private val navigationBar: NavigationBarParams, private val events: ActivityGateEvents) : Runnable {
    /**
     * Null fields in navigationBar mean "leave as is", so partial updates are expected.
     */
    override fun run() {
        events.events.setNavigationBar(navigationBar)
    }
}
