/*
 * Applies the web app's bridge requests (tab bar, navigation bar, action buttons, loading dialog,
 * root background color) to the activity's views, and reports user outcomes back to the page. Each
 * report builds a script that dispatches a GarmeViaWebAppEvent CustomEvent with a type and a data
 * object, then passes it to the evaluateJavascript function from the constructor. Flows that open
 * another screen, such as the QR scanner and the gallery, first assign a result callback on the
 * ActivityResultHandler and then start the activity with that handler's request code. The QR flow
 * also checks a per-mini-app camera grant in PermissionsStorage and asks through a
 * PermissionDialog when it is missing.
 */
package app.main.presenter

import android.content.Intent
import android.graphics.Color
import android.view.View
import app.bridge.events.ActivityEventsGate
import app.bridge.WebAppScripts
import app.bridge.params.ActionSheetParams
import app.bridge.params.AlertParams
import app.bridge.params.NavigationBarParams
import app.bridge.params.TabBarParams
import app.storage.PermissionsStorage
import app.core.util.bindView
import app.core.util.show
import app.result.ActivityResultHandler
import app.ui.dialog.LoadingDialog
import app.ui.dialog.PermissionDialog
import app.main.actions.MiniAppViewModel
import app.miniapp.model.PermissionType
import com.garmevia.garmevia.R
import com.garmevia.ui.gallery.GalleryActivity
import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.qrscanner.QRScannerActivity
import com.garmevia.ui.view.ActionButtonsView
import com.garmevia.ui.view.GarmeviaAppBar
import com.garmevia.ui.view.BottomTabLayout
import org.json.JSONObject

/**
 * The evaluateJavascript constructor parameter is the only route back to the page, and it is
 * internal so the nested action classes and TabClickReference can call it through the presenter.
 */
class WebAppPresenter(
    internal val activity: GarmeviaActivity,
    internal val viewModel: MiniAppViewModel,
    private val permissionsStorage: PermissionsStorage,
    private val forResult: ActivityResultHandler,
    internal val evaluateJavascript: (String) -> Unit
) : ActivityEventsGate {

    /**
     * Lazy, so the dialog is built on the first setLoadingVisible call, even when that first call
     * only dismisses it.
     */
    private val loadingDialog by lazy { LoadingDialog(activity) }
    /**
     * These views are looked up by id in the activity's layout through bindView; appBar is
     * internal so other code in this package can reach it.
     */
    private val rootView by activity.bindView<View>(R.id.root)

    private val bottomNav by activity.bindView<BottomTabLayout>(R.id.bottom_nav)
    internal val appBar by activity.bindView<GarmeviaAppBar>(R.id.app_bar)
    private val actionButtons by activity.bindView<ActionButtonsView>(R.id.action_buttons)

    override fun setTabBar(tabBar: TabBarParams) {
        bottomNav.set(tabBar)
    }

    override fun setNavigationBar(navigationBar: NavigationBarParams) {
        appBar.set(navigationBar)
    }

    override fun setActionButtonsVisible(visible: Boolean) {
        actionButtons.set(visible)
    }

    override fun setLoadingVisible(visible: Boolean) = if (visible) loadingDialog.show() else loadingDialog.dismiss()

    override fun openQrScanner() {
        val scanAction = QrScanAction(this)
        // The grant is keyed by viewModel.appId, so a camera grant for one mini app does not cover
        // another.
        if (permissionsStorage.isCameraPermitted(viewModel.appId)) {
            scanAction.launchScanner()
        } else {
            val permissionDialog = PermissionDialog(
                activity,
                viewModel.miniAppSettings.miniAppInfo,
                PermissionType.CAMERA
            )
            // On OK the scan starts through launchScanner, which also stores the grant, so the
            // next request from the same app skips this dialog.
            permissionDialog.okCallback = PermissionGrantedAction(scanAction)
            // Dismissing the dialog starts no scan and sends the page the same failure event that
            // a scan with no code produces.
            permissionDialog.dismissCallback = {
                val json = """{error_type: "error", error_data: "QR code read rejected"}"""
                val js = """ 
                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {
                    bubbles: false,
                    cancelable: false,
                    detail: {
                        type: 'GarmeViaWebAppOpenQRCodeReaderFailed',
                        data: $json
                    }
                }))
                """
                evaluateJavascript(js)
            }
            // Nothing is scanned until the user answers the dialog.
            permissionDialog.show()
        }
    }

    /**
     * Implements () -> Unit so it can serve as a plain callback; invoke and launchScanner do the
     * same thing.
     */
    class QrScanAction(private val presenter: WebAppPresenter): () -> Unit {
        override fun invoke() {
            launchScanner()
        }

        fun launchScanner() {
            // The handler is assigned before the scanner starts, so it is in place when the result
            // comes back; a later scan's assignment replaces this one.
            presenter.forResult.onQrResult = { code: String? ->
                val message = if (code != null) {
                    // The scanned code is quoted so it cannot break out of the script
                    """ 
                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {
                    bubbles: false,
                    cancelable: false,
                    detail: {
                        type: 'GarmeViaWebAppOpenQRCodeReaderResult',
                        data: {code_data: ${JSONObject.quote(code)}}
                    }
                }))
                """
                } else {
                    // A null code, such as a scan closed without a result, is reported as the same
                    // failure event the page gets when the camera dialog is dismissed.
                    // The error payload is a JavaScript object literal with unquoted keys, not
                    // strict JSON, so it is valid only when spliced into the script.
                    val json = """{error_type: "error", error_data: "QR code read rejected"}"""
                    """ 
                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {
                    bubbles: false,
                    cancelable: false,
                    detail: {
                        type: 'GarmeViaWebAppOpenQRCodeReaderFailed',
                        data: $json
                    }
                }))
                """
                }
                presenter.evaluateJavascript(message)

            }
            // The handler's own activity and qrRequestCode are used, so the result returns through
            // the same ActivityResultHandler that holds onQrResult.
            presenter.forResult.activity.startActivityForResult(
                Intent(presenter.forResult.activity, QRScannerActivity::class.java),
                presenter.forResult.qrRequestCode
            )
            // Remember the granted camera permission for this mini app
            presenter.permissionsStorage.setCameraPermitted(presenter.viewModel.appId, true)
        }
    }

    /**
     * Wraps a QrScanAction for use as the dialog's okCallback; invoking it is the same as calling
     * launchScanner on the wrapped action.
     */
    class PermissionGrantedAction(private val action: QrScanAction): () -> Unit {
        override fun invoke() {
            action.launchScanner()
        }

    }

    override fun showActionSheet(actionSheet: ActionSheetParams) {
        // The callback gets the chosen item's Int id, which is inserted as a bare number, for
        // example id 2 gives data { id: 2}.
        actionSheet.show(activity) { id: Int ->
            val data = """{ id: $id}"""
            val js = """ 
                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {
                    bubbles: false,
                    cancelable: false,
                    detail: {
                        type: 'GarmeViaWebAppActionSheetItemClick',
                        data: $data
                    }
                }))
                """
            evaluateJavascript(js)
        }
    }

    override fun showAlert(alert: AlertParams) {
        // The request id is turned into a script literal by WebAppScripts.requestIdLiteral instead
        // of being inserted raw, while the Int button id goes in as a number.
        alert.show(activity) { requestId: String, id: Int ->
            val data = """{ request_id: ${WebAppScripts.requestIdLiteral(requestId)}, id: $id}"""
            val js = """ 
                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {
                    bubbles: false,
                    cancelable: false,
                    detail: {
                        type: 'GarmeViaWebAppShowAlert',
                        data: $data
                    }
                }))
                """
            evaluateJavascript(js)
        }
    }

    override fun showImages(images: List<String>) {
        // The gallery's close reports the Boolean back as GarmeViaWebAppShowImages.
        forResult.onGalleryResult = { result: Boolean ->
            val data = """{result: $result}"""
            val js = """ 
                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {
                    bubbles: false,
                    cancelable: false,
                    detail: {
                        type: 'GarmeViaWebAppShowImages',
                        data: $data
                    }
                }))
                """

            evaluateJavascript(js)
        }
        // The list is copied into an ArrayList because putStringArrayListExtra takes that type;
        // the gallery reads the paths under the "images" key.
        forResult.activity.startActivityForResult(
            Intent(forResult.activity, GalleryActivity::class.java).putStringArrayListExtra(
                "images",
                ArrayList(images)
            ), forResult.galleryRequestCode
        )
    }

    override fun setRootColor(color: String) {
        // Color.parseColor throws IllegalArgumentException on an unknown color string, such as one
        // not in #RRGGBB or #AARRGGBB form; the background then stays as it is.
        runCatching { Color.parseColor(color) }.onSuccess { rootView.setBackgroundColor(it) }
    }

}
