package app.bridge.task

/**
 * Runnable that sends the mini app settings for requestId.
 */
class GetMiniAppSettingsTask(private val events: ActivityCallbackEvents, private val requestId: String) : Runnable {
    /**
     * Unlike GetInitDataTask, requestId arrives already extracted, so no JSON is parsed here.
     */
    override fun run() {
        events.events.sendSettings(requestId)
    }
}
