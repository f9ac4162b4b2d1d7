package app.bridge.task

/**
 * Runnable that opens the QR code reader.
 */
class OpenQrCodeReaderTask(private val events: ActivityGateEvents) : Runnable {
    /**
     * No request id is carried, and the handler call takes no arguments.
     */
    override fun run() {
        events.events.openQrScanner()
    }
}
