/*
 * Sends value as a tracked transaction for the view model's app id and passes the boolean result
 * to callback; a thrown failure is logged and reported as false.
 */
package app.main.actions

import com.garmevia.sdk.Garmevia

class BooleanResultLambda (
    private val viewModel: MiniAppViewModel,
    private val value: String,
    private val callback: (Boolean) -> Unit
) {

    suspend operator fun invoke() {
        runCatching { viewModel.networkService.trackTransaction(viewModel.appId, value) }
            .onFailure {
                Garmevia.logger.error(it)
                callback.invoke(false)
            }.onSuccess {
                callback.invoke(it)
            }
    }
}
