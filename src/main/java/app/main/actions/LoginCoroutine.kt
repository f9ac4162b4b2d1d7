/*
 * Runs one login attempt for a MiniAppViewModel and reports it through the view model's
 * loginState: LOADING while the network service's login runs, then ERROR with a message, or
 * SUCCESS with the returned data. After either outcome, the state is set back to
 * ViewState.initial() right after the result is published.
 */
package app.main.actions

import app.miniapp.data.model.toMutable
import app.state.ViewState
import com.garmevia.garmevia.R
import com.garmevia.log.exceptions.GarmeviaLoginException
import com.garmevia.sdk.Garmevia
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class LoginCoroutine(private val viewModel: MiniAppViewModel) {

    suspend fun run() {

        // The view model's init block stores ViewState.initial() here, so a value exists before
        // the first run. Any state other than IDLE, such as LOADING from a call still in progress,
        // makes run do nothing.
        when (viewModel.loginState.value!!.state) {
            ViewState.State.IDLE -> {
                viewModel.loginState.toMutable().value = ViewState(ViewState.State.LOADING)

                val result =
                    runCatching {
                        viewModel.networkService.login(
                            viewModel.appId,
                            viewModel.miniApp.payload,
                            viewModel.miniApp.additionalUserFields
                        )
                    }

                result.onFailure {
                    Garmevia.logger.error(it)

                    // For example, an UnknownHostException on a device without network becomes
                    // ERROR with the connection-error string, while a GarmeviaLoginException keeps
                    // its own message and data.
                    val state: ViewState = when (it) {
                        is UnknownHostException, is SocketTimeoutException -> {
                            ViewState(
                                ViewState.State.ERROR,
                                viewModel.context.getString(R.string.garmevia_login_internet_connection_error)
                            )
                        }

                        is GarmeviaLoginException -> {
                            ViewState(
                                ViewState.State.ERROR,
                                it.message,
                                it.data
                            )
                        }

                        else -> {
                            ViewState(
                                ViewState.State.ERROR,
                                viewModel.context.getString(R.string.garmevia_login_unknown_error)
                            )
                        }
                    }

                    viewModel.loginState.toMutable().value = state

                    viewModel.loginState.toMutable().value = ViewState.initial()
                }

                result.onSuccess {
                    viewModel.loginState.toMutable().value = ViewState(ViewState.State.SUCCESS, data = it)

                    viewModel.loginState.toMutable().value = ViewState.initial()
                }
            }
            else -> {}
        }
    }

}
