package app.bridge.task

import app.bridge.params.TabBarParams

/**
 * Runnable that shows the tab bar.
 */
class SetTabBarTask(private val tabBar: TabBarParams, private val events: ActivityGateEvents) : Runnable {
    /**
     * This can also hide the bar, because isVisible false travels inside tabBar.
     */
    override fun run() {
        events.events.setTabBar(tabBar)
    }
}
