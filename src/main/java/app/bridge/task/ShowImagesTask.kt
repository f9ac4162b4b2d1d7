package app.bridge.task

/**
 * Runnable that shows the images.
 */
class ShowImagesTask(private val images: List<String>, private val events: ActivityGateEvents) : Runnable {
    /**
     * images is passed as is; an empty list reaches the handler as well.
     */
    override fun run() {
        events.events.showImages(images)
    }
}
