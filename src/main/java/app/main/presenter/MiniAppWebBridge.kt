/*
 * Answers requests from a mini app's web page by building JavaScript strings and handing them to
 * the evaluateJavascript lambda, each reply carrying the request id it answers. Settings and init
 * data are read from the view model, the per-app token lives in AppStorage, and consent is kept in
 * PermissionsStorage. Login is asynchronous: showAccessSheet records the request id in
 * lastRequestId and starts LoginCoroutine, either directly or after consent. The loginState
 * observer set up in init later replies under that id and saves the token that sendInitData reads
 * back.
 */
package app.main.presenter

import androidx.lifecycle.viewModelScope
import app.bridge.events.ActivityEventsCallbacks
import app.bridge.MiniAppEvent
import app.bridge.WebAppScripts
import app.main.actions.MiniAppViewModel
import app.main.actions.BooleanResultLambda
import app.main.actions.LoginCoroutine
import app.state.ViewState
import app.storage.AppStorage
import app.storage.PermissionsStorage
import app.ui.dialog.AuthFieldsDialog
import app.ui.dialog.LoadingDialog
import com.garmevia.sdk.Garmevia
import com.garmevia.ui.main.GarmeviaActivity
import kotlinx.coroutines.launch
import org.json.JSONObject

class MiniAppWebBridge(
    private val activity: GarmeviaActivity,
    private val viewModel: MiniAppViewModel,
    private val storage: AppStorage,
    private val permissionsStorage: PermissionsStorage,
    private val evaluateJavascript: (String) -> Unit
) : ActivityEventsCallbacks {

    private val loadingDialog by lazy { LoadingDialog(activity) }

    /**
     * Held so that a second access request made while the sheet is open is ignored rather than
     * stacking a second dialog.
     */
    private var permissionSheet: AuthFieldsDialog? = null
    /**
     * Request id of the latest access request that got past the open-sheet check; the loginState
     * observer replies under it, so it must be set before LoginCoroutine starts. Empty until the
     * first request.
     */
    private var lastRequestId: String = ""

    init {
        // The login result reaches the page under the Login call's request id; a success keeps
        // the server's token for GetInitData.
        viewModel.loginState.observe(activity) { state ->
            when (state?.state) {
                ViewState.State.SUCCESS -> {
                    // JSONObject throws if the success data is not a JSON object; optString yields
                    // an empty string when there is no token key, and that empty string is what
                    // gets saved.
                    storage.saveSelfToken(viewModel.appId, JSONObject(state.data).optString("token"))
                    evaluateJavascript(WebAppScripts.loginResponseScript(lastRequestId, true, state.data))
                }
                ViewState.State.ERROR ->
                    evaluateJavascript(WebAppScripts.loginResponseScript(lastRequestId, false, state.data))
                else -> {}
            }
        }
    }

    override fun sendSettings(requestId: String) {

        val miniAppSettings = viewModel.miniAppSettings

        // A null config or a null colors object sends all three colors to the settings' values.
        val config = viewModel.miniApp.config

        // Each color falls back to the settings' color on its own
        val primaryColor = config?.colors?.primaryColor ?: miniAppSettings.colors.primaryColor
        val secondaryColor = config?.colors?.secondaryColor ?: miniAppSettings.colors.secondaryColor
        val tertiaryColor = config?.colors?.tertiaryColor ?: miniAppSettings.colors.tertiaryColor

        // Built as a JavaScript object literal with unquoted keys, not strict JSON, so it only
        // parses when evaluated as script; white_label carries the fullScreen flag.
        val settings = """{
                        request_id: ${jsonRequestId(requestId)},
                        miniapp_settings: {
                            colors: {
                                primary_color: "$primaryColor",
                                secondary_color: "$secondaryColor",
                                tertiary_color: "$tertiaryColor"
                            },
                            white_label: ${miniAppSettings.fullScreen},
                            hostapp: {
                                name: "${miniAppSettings.hostAppInfo.name}",
                                logo: "${miniAppSettings.hostAppInfo.logo}"
                            }
                        }
                    }"""

        val jsFunction = WebAppScripts
            .dispatchEventScript("GarmeViaWebAppGetMiniappSettings", settings)

        evaluateJavascript(jsFunction)

    }

    override fun sendInitData(requestId: String) {

        // A missing token becomes an empty string, so after sendLogout the page receives token:
        // "".
        val authToken = storage.getSelfToken(viewModel.appId) ?: ""

        // The stored data must be a JSON object or JSONObject throws; the auth-token field is
        // stripped before the data reaches the page, and absent data becomes an empty object.
        val data = viewModel.miniApp.data?.let {
            val json = JSONObject(it)
            json.remove("garmevia_auth_token")
            json.toString()
        } ?: "{}"


        // client_id goes through jsonRequestId, so a numeric client id is written as a number and
        // anything else as a quoted string.
        val jsonString = """ {
                            app_id: "${viewModel.miniApp.appId}",
                            token: "$authToken",
                            client_id: ${jsonRequestId(Garmevia.config.clientId)},
                            payload: "${viewModel.miniApp.payload}",
                            data:$data,
                            request_id: ${jsonRequestId(requestId)}
                        }"""

        val jsFunction = WebAppScripts.dispatchEventScript("GarmeViaWebAppGetInitData", jsonString)

        evaluateJavascript(jsFunction)
    }

    override fun sendLogout(requestId: String) {

        // Dropping the token before replying means any later GetInitData reply carries an empty
        // token.
        storage.removeSelfToken(viewModel.appId)

        val requestIdJson = "{request_id: ${jsonRequestId(requestId)}}"

        evaluateJavascript(WebAppScripts.dispatchEventScript("GarmeViaWebAppLogout", requestIdJson))
    }

    override fun showAccessSheet(requestId: String, message: String) {

        // Returns before lastRequestId is updated, so the open sheet's request keeps its reply
        // slot and this newer request gets no reply.
        if (permissionSheet?.isShowing == true) return

        lastRequestId = requestId

        // Consent is kept per app id: once it is granted, the sheet is skipped and login starts
        // straight away.
        if (!permissionsStorage.isGranted(viewModel.appId)) {

            val miniApp = viewModel.miniAppSettings.miniAppInfo

            val message = "${miniApp.name} is requesting access to your account details"

            permissionSheet = AuthFieldsDialog(
                activity,
                miniApp,
                message,
                miniApp.requiredFields
            ).apply {

                setOnCancelListener {

                    // Uses the captured requestId, not lastRequestId; the two match because the
                    // open-sheet check blocks newer requests while this sheet is showing.
                    val script = WebAppScripts.loginResponseScript(requestId, false, null)

                    evaluateJavascript(script)
                }

                // Routes dismissal through cancel() so that the cancel listener's failure reply is
                // sent.
                dismissListener = {
                    cancel()
                }

                // Consent is stored before login starts, and the sheet is closed with dismiss()
                // rather than cancel(), so no failure reply is sent; the outcome arrives through
                // the loginState observer.
                okListener = {

                    permissionsStorage.setGranted(viewModel.appId, true)

                    viewModel.viewModelScope.launch { LoginCoroutine(viewModel).run() }

                    dismiss()
                }

                show()
            }

        } else {
            viewModel.viewModelScope.launch { LoginCoroutine(viewModel).run() }
        }

    }

    override fun close() = activity.finish()

    override fun openMiniApp(event: MiniAppEvent) {

        // The new mini app takes the event's id but reuses the current payload, extra user fields,
        // data and custom listener, and it is opened from this activity.
        val miniApp = Garmevia.getMiniApp(
            event.id,
            viewModel.miniApp.payload,
            viewModel.miniApp.additionalUserFields,
            viewModel.miniApp.data
        )

        miniApp.customEventListener = viewModel.miniApp.customEventListener

        miniApp.open(activity)

    }

    override fun trackEvent(requestId: String, data: String) {

        viewModel.viewModelScope.launch {
            // BooleanResultLambda is built and invoked at once inside the coroutine; its callback
            // sends result true alone, or false together with error_type 'client_error'.
            BooleanResultLambda(viewModel, data) { success ->

                val eventData = if (success) {
                    "{request_id: ${jsonRequestId(requestId)}, result: $success}"
                } else {
                    "{request_id: ${jsonRequestId(requestId)}, result: $success, error_type: 'client_error'}"
                }

                evaluateJavascript(WebAppScripts.dispatchEventScript("GarmeViaWebAppTrack", eventData))
            }()

        }

    }

    /**
     * Numeric ids stay unquoted and all others are quoted and escaped: "42" gives 42, "1e3" gives
     * 1e3, and abc gives "abc".
     */
    private fun jsonRequestId(requestId: String): String =
        if (requestId.toBigDecimalOrNull() != null) requestId else JSONObject.quote(requestId)

}
