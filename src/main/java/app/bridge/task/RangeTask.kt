package app.bridge.task

/**
 * Runnable that forwards start and end as given; no ordering is checked here.
 */
class RangeTask(private val requestId: String, private val start: Int, private val end: Int, private val events: ActivityStorageEvents) : Runnable {
    override fun run() {
        events.events.range(requestId, start, end)
    }
}
