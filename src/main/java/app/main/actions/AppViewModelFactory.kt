/*
 * Builds a MiniAppViewModel from the app id, application, network service and storage given here;
 * any other ViewModel class falls back to the no-argument NewInstanceFactory.
 */
package app.main.actions

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.miniapp.network.GarmeviaApi
import app.storage.AppStorage

@Suppress("UNCHECKED_CAST")
class AppViewModelFactory (
    private val application: Application,
    private val appId: String,
    private val storage: AppStorage,
    private val networkService: GarmeviaApi

) : ViewModelProvider.NewInstanceFactory() {

    /**
     * The unchecked cast holds because the MiniAppViewModel branch is taken only on an exact class
     * match.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        (if (modelClass == MiniAppViewModel::class.java)
            MiniAppViewModel(appId, application, networkService, storage) else super.create(modelClass)
        ) as T
}
