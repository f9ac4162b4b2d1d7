/*
 * Hosts one mini app. onCreate builds the view model for the app id, the helpers for activity
 * results, permissions and custom tabs, and one presenter. It then registers a bridge under
 * "GarmeViaWebAppBridge" whose seven handler groups take the page's calls. The settings state
 * drives the screen: loading shows the progress view, success loads the app URL and posts a status
 * bar task, and the error states show a message. Activity results and permission answers are
 * passed on to the helpers. The WebView client keeps white-listed pages inside and opens any other
 * link in a custom tab.
 */
package com.garmevia.ui.main

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.bridge.WebAppScripts
import app.bridge.task.ActivityBaseEvents
import app.bridge.task.ActivityCallbackEvents
import app.bridge.task.ActivityDisplayEvents
import app.bridge.task.ActivityFlowEvents
import app.bridge.task.ActivityGateEvents
import app.bridge.task.ActivityStorageEvents
import app.bridge.task.ActivityWebScripts
import app.bridge.task.WebAppJsBridge
import app.core.util.bindView
import app.main.actions.AppViewModelFactory
import app.main.actions.ClearWebDataAction
import app.main.actions.CustomTabsBinder
import app.main.actions.EvaluateJsForwarder
import app.main.actions.LoadPagesLambda
import app.main.actions.MiniAppViewModel
import app.main.actions.OpenAboutAction
import app.main.actions.OpenSettingsAction
import app.main.actions.PauseCoroutine
import app.main.actions.ResetAndRecreateAction
import app.main.actions.ShowMoreMenuAction
import app.main.actions.ViewClickDelegate
import app.main.presenter.CustomEventDispatcher
import app.main.presenter.DeviceBridge
import app.main.presenter.LocationBridge
import app.main.presenter.MiniAppWebBridge
import app.main.presenter.SensorBridge
import app.main.presenter.StatusBarInitTask
import app.main.presenter.StorageBridge
import app.main.presenter.TabClickReference
import app.main.presenter.WebAppPresenter
import app.miniapp.network.GarmeviaApi
import app.result.ActivityResultHandler
import app.result.PermissionsHelper
import app.state.Notice.NoticeType
import app.storage.PermissionsStorage
import app.storage.SharedPrefsStorage
import app.ui.dialog.ContextMenuDialog
import com.garmevia.garmevia.R
import com.garmevia.ui.view.ActionButtonsView
import com.garmevia.ui.view.BottomTabLayout
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * The screen of one mini app: its page in a WebView, which calls the SDK through
 * "GarmeViaWebAppBridge" and gets the answers as GarmeViaWebAppEvent scripts.
 */
class GarmeviaActivity : AppCompatActivity() {
    /**
     * Set in onCreate, so calling getViewModel before onCreate throws because the property is
     * still unset.
     */
    private lateinit var viewModel: MiniAppViewModel
    private lateinit var forResult: ActivityResultHandler
    private lateinit var permissions: PermissionsHelper
    private lateinit var customTabs: CustomTabsBinder
    private val pageView by bindView<WebView>(R.id.web_view)
    private val progress by bindView<View>(R.id.progress)
    private val errorView by bindView<View>(R.id.error_view)
    private val errorText by bindView<TextView>(R.id.error_text)

    fun getViewModel(): MiniAppViewModel = viewModel

    fun getWebView(): WebView = pageView

    /**
     * Runs a script in the page and drops its result; the view model's custom events reach the
     * page this way.
     */
    fun evaluateJavascript(script: String) = pageView.evaluateJavascript(script, null)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_activity_main)
        // A missing extra gives an empty app id rather than null.
        val appId = intent.getStringExtra("garmevia_app_id").orEmpty()
        val storage = SharedPrefsStorage(this)
        // ViewModelProvider hands back the existing view model after a configuration change, so
        // the factory, with its new storage and API client, is only used on the first creation.
        viewModel = ViewModelProvider(
            this, AppViewModelFactory(application, appId, storage, GarmeviaApi(OkHttpClient()))
        ).get(MiniAppViewModel::class.java)
        forResult = ActivityResultHandler(this)
        permissions = PermissionsHelper(this)
        customTabs = CustomTabsBinder(this)
        val permissionsStorage = PermissionsStorage(this)
        val evaluate = EvaluateJsForwarder(this)
        // One presenter is shared by the gate events, the tab clicks and the status bar task.
        val presenter = WebAppPresenter(this, viewModel, permissionsStorage, forResult, evaluate)

        // The page reaches the bridge from script, so JavaScript and DOM storage are switched on
        // before any URL is loaded.
        pageView.settings.javaScriptEnabled = true
        pageView.settings.domStorageEnabled = true
        pageView.webViewClient = WhiteListClient()
        // Each handler group wraps one presenter or bridge together with this activity; the page
        // calls them under the name given as the last argument.
        pageView.addJavascriptInterface(
            WebAppJsBridge(
                ActivityGateEvents(this, presenter),
                ActivityCallbackEvents(this, MiniAppWebBridge(this, viewModel, storage, permissionsStorage, evaluate)),
                ActivityWebScripts(this, CustomEventDispatcher(this, viewModel)),
                ActivityStorageEvents(this, StorageBridge(this, viewModel, evaluate)),
                ActivityBaseEvents(this, LocationBridge(this, viewModel, permissionsStorage, permissions, forResult, evaluate)),
                ActivityDisplayEvents(this, SensorBridge(this, evaluate)),
                ActivityFlowEvents(this, DeviceBridge(this, permissions, evaluate))
            ),
            "GarmeViaWebAppBridge"
        )
        // A tab click hands the tab's id to the presenter.
        findViewById<BottomTabLayout>(R.id.bottom_nav).onTabClick = TabClickReference(presenter)
        findViewById<ActionButtonsView>(R.id.action_buttons).apply {
            onMoreClick = ShowMoreMenuAction(this@GarmeviaActivity)
            onCloseClick = ViewClickDelegate(this@GarmeviaActivity)
        }
        // Retry asks the view model to fetch again; the result comes back through settingsState.
        findViewById<Button>(R.id.retry).setOnClickListener { viewModel.refresh() }

        // Events the mini app sends are dispatched in the page as "GarmeViaWebAppCustomEvent",
        // with the JSON text as payload.
        viewModel.miniApp.sendCustomEvent = { json ->
            evaluateJavascript(WebAppScripts.dispatchEventScript("GarmeViaWebAppCustomEvent", json.toString()))
        }
        // The view model closes this screen by posting this exact message; any other message is
        // ignored here.
        viewModel.messageState.observe(this) { if (it == "destroy MiniApp") finish() }
        viewModel.settingsState.observe(this) { notice ->
            progress.visibility = if (notice?.state == NoticeType.LOADING_MINIAPP_SETTINGS) View.VISIBLE else View.GONE
            // The error view is shown first and then hidden again for success and for every state
            // not listed, so only the three error states leave it visible.
            errorView.visibility = View.VISIBLE
            when (notice?.state) {
                NoticeType.SUCCESS -> {
                    errorView.visibility = View.GONE
                    // Called on each SUCCESS delivery. After a rotation, LiveData replays the last
                    // state to the new observer, so the new WebView loads the URL without a new
                    // fetch.
                    pageView.loadUrl(viewModel.miniAppSettings.miniAppInfo.url)
                    // Posted to the WebView's queue, so the status bar task runs after this
                    // observer returns.
                    pageView.post(StatusBarInitTask(presenter, pageView))
                }
                NoticeType.INTERNET_ERROR -> errorText.setText(R.string.garmevia_internet_error)
                // A message from the state wins; a blank one falls back to the string resource.
                NoticeType.NOT_AVAILABLE_ERROR -> errorText.text = notice.message.ifBlank {
                    getString(R.string.garmevia_not_available_error)
                }
                NoticeType.DEFAULT_ERROR -> errorText.setText(R.string.garmevia_default_error)
                else -> errorView.visibility = View.GONE
            }
            // Retry is hidden only for the not-available error and is set visible for every other
            // state.
            findViewById<View>(R.id.retry).visibility =
                if (notice?.state == NoticeType.NOT_AVAILABLE_ERROR) View.GONE else View.VISIBLE
        }
        // A fetch starts only when no state has been posted yet, as on the first creation, or when
        // a reload was requested. A recreated activity whose view model already holds a state
        // reuses that state.
        if (viewModel.settingsState.value == null || viewModel.reloadPending) {
            // The flag is cleared before the launch, so one request leads to one load.
            viewModel.reloadPending = false
            // This runs in the view model's scope, which survives activity recreation and is
            // cancelled only when the view model is cleared.
            viewModel.viewModelScope.launch { LoadPagesLambda(viewModel)() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume stamps the current time, including the first one after onCreate.
        viewModel.lastLoadTime = System.currentTimeMillis()
        // The listener is optional; without one nothing is told.
        viewModel.miniApp.lifecycleListener?.onResume(viewModel.miniApp)
    }

    override fun onPause() {
        super.onPause()
        // Pause work runs in the view model's scope and does not hold up onPause.
        viewModel.viewModelScope.launch { PauseCoroutine(viewModel).run() }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The handler returns true when the request code is its own; any other code goes to the
        // default handling.
        if (!forResult.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The helper gets the answer after the default handling.
        this.permissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Builds a new menu dialog on each call, with four callbacks bound to this activity.
     */
    fun showMoreMenu() {
        ContextMenuDialog(this).apply {
            aboutCallback = OpenAboutAction(this@GarmeviaActivity)
            reloadCallback = ResetAndRecreateAction(this@GarmeviaActivity)
            clearCacheCallback = ClearWebDataAction(this@GarmeviaActivity)
            settingsCallback = OpenSettingsAction(this@GarmeviaActivity)
        }.show()
    }

    fun closeActivity() = finish()

    /**
     * Pages of the white list stay in the mini app; any other link opens in a custom tab.
     */
    private inner class WhiteListClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            val settings = viewModel.miniAppSettings
            // This is a plain prefix check. A URL stays when it starts with the app URL or with
            // any white-listed entry, so the app URL followed by any path stays, while a different
            // host does not.
            if (url.startsWith(settings.miniAppInfo.url) || settings.whiteListedUrls.any { url.startsWith(it) }) {
                // Returning false lets the WebView load the page itself.
                return false
            }
            // The link opens in a custom tab tied to the binder's session, and returning true
            // stops the WebView from loading it.
            CustomTabsIntent.Builder(customTabs.session).build().launchUrl(this@GarmeviaActivity, Uri.parse(url))
            return true
        }
    }
}
