/*
 * Reports the session from lastLoadTime to now for this device to the network service, then calls
 * the lifecycle listener's onPause; a tracking failure is ignored.
 */
package app.main.actions

class PauseCoroutine(private val viewModel: MiniAppViewModel) {
    suspend fun run() {
        runCatching {
            viewModel.networkService.trackSession(
                viewModel.appId,
                viewModel.lastLoadTime,
                System.currentTimeMillis(),
                viewModel.deviceId
            )
        }

        viewModel.miniApp.lifecycleListener?.onPause(viewModel.miniApp)
    }
}
