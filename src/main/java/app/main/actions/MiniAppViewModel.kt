/*
 * Holds the state of one mini app screen: it resolves the MiniApp for appId from the SDK, loads
 * its settings, and exposes settings, login and message updates through LiveData. loadSettings
 * reuses settings saved in AppStorage while they are fresh; otherwise it fetches them from the
 * network service and saves them, publishing a Notice for each outcome. LoginCoroutine and
 * PauseCoroutine act on this object through its public fields. When the view model is cleared, the
 * mini app's lifecycle listener gets onClose and the mini app is closed.
 */
package app.main.actions

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.miniapp.model.MiniAppSettings
import app.miniapp.model.MiniAppStatus
import app.miniapp.data.model.toMutable
import app.miniapp.network.GarmeviaApi
import app.storage.AppStorage
import app.state.Notice
import app.state.Notice.NoticeType
import app.state.ViewState
import com.garmevia.log.exceptions.GarmeviaException
import com.garmevia.sdk.Garmevia
import com.garmevia.sdk.MiniApp
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch

class MiniAppViewModel(
    val appId: String,
    val context: Context,
    val networkService: GarmeviaApi,
    val storage: AppStorage
) : ViewModel() {
    private var refreshing: Boolean = false
    /**
     * Set only by loadSettings, so reading it before a load succeeds throws; isEnabled avoids this
     * by checking isInitialized first.
     */
    lateinit var miniAppSettings: MiniAppSettings

    val miniApp: MiniApp
    val settingsState: LiveData<Notice?> = MutableLiveData()
    val loginState: LiveData<ViewState?> = MutableLiveData()
    val messageState: LiveData<String?> = MutableLiveData()
    var lastLoadTime: Long = 0L
    val deviceId: String

    var reloadPending: Boolean = false

    init {
        deviceId = storage.getGuid()

        // If the SDK has no mini app for appId, a message is posted and a placeholder MiniApp is
        // built, so miniApp is never null.
        miniApp = Garmevia.getMiniApp(appId).also {
            if (it == null) messageState.toMutable().value = "MiniApp is null"
        } ?: MiniApp(appId, "", null, null)

        miniApp.onDestroy = {
            messageState.toMutable().value = "destroy MiniApp"
        }

        loginState.toMutable().value = ViewState.initial()
    }

    /**
     * Reads the token stored for this app id at login and falls back to an empty string when
     * nothing is stored.
     */
    fun getAuthToken(): String = storage.getSelfToken(miniApp.appId).orEmpty()

    /**
     * True until settings have been loaded; after that, only versionCode 1 counts as enabled.
     */
    fun isEnabled(): Boolean =
        if (::miniAppSettings.isInitialized) miniAppSettings.versionCode == 1 else true

    /**
     * Makes the recreated screen load the mini app afresh.
     */
    fun reset() {
        reloadPending = true
    }

    fun refresh() {
        refreshing = true
        // Passing forceReload as true skips the stored copy. The coroutine is tied to
        // viewModelScope and ends when the view model is cleared.
        viewModelScope.launch {
            loadSettings(true)
            refreshing = false
        }
    }

    suspend fun loadSettings(forceReload: Boolean = false) {
        settingsState.toMutable().value = Notice(NoticeType.LOADING_MINIAPP_SETTINGS)

        val settings = storage.getMiniAppSettings(appId)
        val settingsTime = storage.getMiniAppSettingsSavedTime(appId)
        // stored settings are reused for one day (86400000 ms)
        if (!forceReload && settings != null && (System.currentTimeMillis() - settingsTime) < 86400000L) {
            miniAppSettings = settings

            if (miniAppSettings.status === MiniAppStatus.VERIFIED) {
                settingsState.toMutable().value = Notice(NoticeType.SUCCESS)
            } else {
                settingsState.toMutable().value = Notice.create()
            }

            return
        }

        // A missing entry or a value that is not a String gives an empty token.
        val token: String = (miniApp.data?.get("garmevia_auth_token") as? String) ?: ""

        val result: Result<MiniAppSettings> = runCatching {
            networkService.fetchSettings(miniApp.appId, token)
        }

        result
            .onFailure {
                Garmevia.logger.error(it)

                // Connection errors only set INTERNET_ERROR, while the other two cases also report
                // to the lifecycle listener. On any failure, miniAppSettings keeps its earlier
                // value, if it had one.
                when(it) {

                    is UnknownHostException, is SocketTimeoutException -> {
                        settingsState.toMutable().value = Notice(NoticeType.INTERNET_ERROR)
                    }

                    is GarmeviaException -> {
                        settingsState.toMutable().value =
                            Notice(
                                NoticeType.NOT_AVAILABLE_ERROR, it.message
                            )
                        miniApp.lifecycleListener?.onError(
                            miniApp, it.message
                        )
                    }

                    else -> {
                        settingsState.toMutable().value = Notice(NoticeType.DEFAULT_ERROR)
                        miniApp.lifecycleListener?.onError(miniApp, "miniapp_settings_unknown_error")
                    }
                }
            }
            .onSuccess {
                miniAppSettings = it
                storage.saveMiniAppSettings(miniApp.appId, miniAppSettings)

                if (it.status === MiniAppStatus.VERIFIED) {
                    settingsState.toMutable().value = Notice(NoticeType.SUCCESS)
                } else {
                    settingsState.toMutable().value = Notice.create()
                }
            }
    }

    override fun onCleared() {
        miniApp.lifecycleListener?.onClose(miniApp)
        miniApp.close()
        super.onCleared()
    }
}
