/*
 * Receives calls from the mini app's JavaScript and turns each one into a task that runs on an
 * activity's main thread. Each exposed method takes a single string body. Most of them parse it
 * with org.json inside runCatching, so any parse or lookup failure is caught on the calling
 * thread, wrapped as InvalidJsonException and logged, and no task is posted. On success the parsed
 * values, often packed into a Pair or Triple and then destructured, go with one of the seven
 * injected interfaces into a task constructor, and the task is posted through that same
 * interface's activity. A few methods skip parsing and hand the task the raw body, or nothing at
 * all.
 */
package app.bridge.task

import android.webkit.JavascriptInterface
import app.bridge.MiniAppEvent
import app.bridge.params.HapticFeedbackParams
import app.miniapp.util.json.toActionSheetParams
import app.miniapp.util.json.toAlertParams
import app.miniapp.util.json.toCustomEvent
import app.miniapp.util.json.toLocationParams
import app.miniapp.util.json.toNavigationBarParams
import app.miniapp.util.json.toTabBarParams
import com.garmevia.log.exceptions.InvalidJsonException
import com.garmevia.sdk.Garmevia
import org.json.JSONObject

/**
 * Bridge exposed to the mini app's web view: parses the JSON body of each call and
 * hands the result to the matching interface on its activity's UI thread.
 * Malformed bodies are reported through the logger.
 */
class WebAppJsBridge(
    val uiJsInterface: ActivityGateEvents,
    val miniAppJsInterface: ActivityCallbackEvents,
    val customEventsJsInterface: ActivityWebScripts,
    val storageJsInterface: ActivityStorageEvents,
    val locationJsInterface: ActivityBaseEvents,
    val sensorJsInterface: ActivityDisplayEvents,
    val systemJsInterface: ActivityFlowEvents,
) {

    /**
     * WebView invokes exposed methods on its own background thread, not the main thread, which is
     * why every method here ends by posting through runOnUiThread instead of calling the interface
     * directly. Page scripts call these methods by name, so renaming one breaks those callers.
     */
    @JavascriptInterface
    fun GarmeViaWebAppGetMiniappSettings(body: String) {
        // runCatching catches any exception thrown in the block, so a body that is not JSON and a
        // body without request_id end in the same log entry.
        runCatching {
            // Only request_id is read and other keys are ignored. Android's getString coerces a
            // number to text, so 42 becomes "42".
            JSONObject(body).getString("request_id")
        }.onFailure {
            // The caught Throwable is wrapped, so the logged error keeps the underlying parse or
            // lookup cause.
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            // onSuccess runs only when the block returned normally, so the task always receives a
            // non-null request id.
            miniAppJsInterface.activity.runOnUiThread(GetMiniAppSettingsTask(miniAppJsInterface, it))
        }
    }

    /**
     * The body is passed unparsed, so checking its content is left to LoginTask and a malformed
     * body is not logged here.
     */
    @JavascriptInterface
    fun GarmeViaWebAppLogin(body: String) {
        miniAppJsInterface.activity.runOnUiThread(LoginTask(miniAppJsInterface, body))
    }

    /**
     * The same unparsed hand-off as login: LogoutTask receives the raw body.
     */
    @JavascriptInterface
    fun GarmeViaWebAppLogout(body: String) {
        miniAppJsInterface.activity.runOnUiThread(LogoutTask(miniAppJsInterface, body))
    }

    /**
     * GetInitDataTask receives the raw body with no JSON check at this layer.
     */
    @JavascriptInterface
    fun GarmeViaWebAppGetInitData(body: String) {
        miniAppJsInterface.activity.runOnUiThread(GetInitDataTask(miniAppJsInterface, body))
    }

    /**
     * The body is ignored, and every call posts CloseMiniAppTask whatever the body contains.
     */
    @JavascriptInterface
    fun GarmeViaWebAppCloseMiniApp(body: String) {
        miniAppJsInterface.activity.runOnUiThread(CloseMiniAppTask(miniAppJsInterface))
    }

    @JavascriptInterface
    fun GarmeViaWebAppOpenMiniApp(body: String) {
        runCatching {
            // Only a body that is not a JSON object makes this block fail.
            val json = JSONObject(body)
            // The inner runCatching turns a missing or unreadable app_id into the default instead
            // of a failure, so the outer failure branch is reached only by an unparseable body.
            MiniAppEvent(runCatching { json.getString("app_id") }.getOrDefault(""))
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            miniAppJsInterface.activity.runOnUiThread(OpenMiniAppTask(it, miniAppJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppTrack(body: String) {
        runCatching {
            val json = JSONObject(body)
            // Both keys are required, and if either one is missing the call is logged and dropped.
            Pair(json.getString("request_id"), json.getString("payload"))
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { (requestId, payload) ->
            miniAppJsInterface.activity.runOnUiThread(TrackTask(requestId, payload, miniAppJsInterface))
        }
    }


    @JavascriptInterface
    fun GarmeViaWebAppSetTabBar(body: String) {
        runCatching {
            // toTabBarParams is an extension on JSONObject. Anything it throws for missing or
            // wrongly typed fields is caught and logged like a syntax error.
            JSONObject(body).toTabBarParams()
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            // The UI-shaping calls (bars, action button, loading indicator, QR reader, sheets,
            // alerts, images, background) all post through uiJsInterface's activity.
            uiJsInterface.activity.runOnUiThread(SetTabBarTask(it, uiJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppSetNavigationBar(body: String) {
        runCatching {
            JSONObject(body).toNavigationBarParams()
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            uiJsInterface.activity.runOnUiThread(SetNavigationBarTask(it, uiJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppSetActionButton(body: String) {
        runCatching {
            val json = JSONObject(body)
            // isLight falls back to false when it is absent or not a boolean, and getBoolean also
            // accepts the strings "true" or "false" in any case. The block therefore fails only
            // for non-JSON bodies: {} yields false.
            runCatching { json.getBoolean("isLight") }.getOrDefault(false)
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            uiJsInterface.activity.runOnUiThread(SetActionButtonTask(it, uiJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppLoadingIndicator(body: String) {
        // LoadingIndicatorTask receives the raw body unparsed.
        uiJsInterface.activity.runOnUiThread(LoadingIndicatorTask(uiJsInterface, body))
    }

    @JavascriptInterface
    fun GarmeViaWebAppOpenQRCodeReader(body: String) {
        // The body is unused, and the reader task receives only the interface.
        uiJsInterface.activity.runOnUiThread(OpenQrCodeReaderTask(uiJsInterface))
    }

    @JavascriptInterface
    fun GarmeViaWebAppShowActionSheet(body: String) {
        runCatching {
            JSONObject(body).toActionSheetParams()
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            uiJsInterface.activity.runOnUiThread(ShowActionSheetTask(it, uiJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppShowAlert(body: String) {
        runCatching {
            JSONObject(body).toAlertParams()
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            uiJsInterface.activity.runOnUiThread(ShowAlertTask(it, uiJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppShowImages(body: String) {
        runCatching {
            val json = JSONObject(body)
            // images must be present and must be an array. A string or object under that key
            // throws, so the call is logged and dropped. An empty array yields an empty list and
            // the task is still posted.
            val imagesArr = json.getJSONArray("images")
            (0..<imagesArr.length()).map { imagesArr.getString(it) }
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            uiJsInterface.activity.runOnUiThread(ShowImagesTask(it, uiJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppSetBackgroundColor(body: String) {
        runCatching {
            val json = JSONObject(body)
            // The color is passed on as the given string. No format check happens here, so any
            // text reaches SetBackgroundColorTask.
            json.getString("color")
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            uiJsInterface.activity.runOnUiThread(SetBackgroundColorTask(it, uiJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppCustomEvent(body: String) {
        runCatching {
            JSONObject(body).toCustomEvent()
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            // Custom events are the only calls routed to customEventsJsInterface.
            customEventsJsInterface.activity.runOnUiThread(CustomEventTask(it, customEventsJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppStorageGet(body: String) {
        runCatching {
            val json = JSONObject(body)
            val requestId = json.getString("request_id")
            val keys = json.getJSONArray("keys")
            // Keys are copied in array order into an Array<String>, and duplicates are kept:
            // ["a","a"] gives two entries.
            Pair(requestId, (0..<keys.length()).map { keys.getString(it) }.toTypedArray())
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { (requestId, keys) ->
            storageJsInterface.activity.runOnUiThread(StorageGetTask(requestId, keys, storageJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppStorageGetKeys(body: String) {
        runCatching {
            val json = JSONObject(body)
            // count is required and read with getInt, which accepts a numeric string or truncates
            // a double. offset falls back to 0 when it is missing or not numeric. For example,
            // {"request_id":"r","count":10} yields (r, 10, 0).
            Triple(
                json.getString("request_id"),
                json.getInt("count"),
                runCatching { json.getInt("offset") }.getOrDefault(0)
            )
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { (requestId, count, offset) ->
            storageJsInterface.activity.runOnUiThread(
                StorageGetKeysTask(
                    requestId,
                    count,
                    offset,
                    storageJsInterface
                )
            )
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppStorageSet(body: String) {
        runCatching {
            val json = JSONObject(body)
            // value is read with get, so it keeps whatever type the JSON held: string, number,
            // boolean, JSONObject, JSONArray, or JSONObject.NULL for an explicit null. Only a
            // missing key fails.
            Triple(
                json.getString("request_id"),
                json.getString("key"),
                json.get("value"),
            )
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { (requestId, key, value) ->
            storageJsInterface.activity.runOnUiThread(
                StorageSetTask(
                    requestId,
                    key,
                    value,
                    storageJsInterface
                )
            )
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppStorageRemove(body: String) {
        runCatching {
            val json = JSONObject(body)
            // Removal needs both request_id and key, and a missing key drops the call before the
            // storage interface is touched.
            Pair(
                json.getString("request_id"),
                json.getString("key")
            )
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { (requestId, key) ->
            storageJsInterface.activity.runOnUiThread(
                StorageRemoveTask(
                    requestId,
                    key,
                    storageJsInterface
                )
            )
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppStorageClear(body: String) {
        runCatching {
            val json = JSONObject(body)
            // Clearing reads nothing but request_id, so any other content in the body has no
            // effect on what StorageClearTask receives.
            json.getString("request_id")
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            storageJsInterface.activity.runOnUiThread(StorageClearTask(it, storageJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppVibrate(body: String) {
        runCatching {
            val json = JSONObject(body)
            // HapticFeedbackType.valueOf is case-sensitive and throws IllegalArgumentException for a name
            // outside the enum; runCatching catches that too, so an unknown style is logged as
            // invalid JSON and no vibration task is posted.
            HapticFeedbackParams(HapticFeedbackParams.HapticFeedbackType.valueOf(json.getString("style")))
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            // Vibration, clipboard and system-info calls all post through systemJsInterface's
            // activity.
            systemJsInterface.activity.runOnUiThread(VibrateTask(it, systemJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppSetClipboard(body: String) {
        runCatching {
            val json = JSONObject(body)
            // data is required. Without it the call is logged and dropped before any clipboard
            // access.
            Pair(
                json.getString("request_id"),
                json.getString("data")
            )
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { (requestId, data) ->
            systemJsInterface.activity.runOnUiThread(
                SetClipboardTask(
                    requestId,
                    data,
                    systemJsInterface
                )
            )
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppGetClipboard(body: String) {
        runCatching {
            val json = JSONObject(body)
            // Reading the clipboard takes only the request id, which the task receives so it can
            // answer that request.
            json.getString("request_id")
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            systemJsInterface.activity.runOnUiThread(GetClipboardTask(it, systemJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppGetSystemInfo(body: String) {
        runCatching {
            val json = JSONObject(body)
            json.getString("request_id")
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            systemJsInterface.activity.runOnUiThread(GetSystemInfoTask(it, systemJsInterface))
        }
    }


    @JavascriptInterface
    fun GarmeViaWebAppGetGeodata(body: String) {
        // This is the only location call whose body is not parsed here, so GetGeodataTask receives
        // the raw string.
        locationJsInterface.activity.runOnUiThread(GetGeodataTask(locationJsInterface, body))
    }

    @JavascriptInterface
    fun GarmeViaWebAppOpenLocation(body: String) {
        runCatching {
            // toLocationParams is an extension on JSONObject, and whatever it throws ends in the
            // shared failure branch.
            JSONObject(body).toLocationParams()
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            locationJsInterface.activity.runOnUiThread(OpenLocationTask(it, locationJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppChooseLocation(body: String) {
        runCatching {
            val json = JSONObject(body)
            // Choosing a location reads only request_id before handing off to ChooseLocationTask.
            json.getString("request_id")
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            locationJsInterface.activity.runOnUiThread(ChooseLocationTask(it, locationJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppStartAccelerometer(body: String) {
        runCatching {
            val json = JSONObject(body)
            // interval is required and taken as an Int with no range check at this layer, so zero
            // or negative values reach the task unchanged.
            Pair(
                json.getString("request_id"),
                json.getInt("interval")
            )
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { (requestId, interval) ->
            sensorJsInterface.activity.runOnUiThread(
                StartAccelerometerTask(
                    requestId,
                    interval,
                    sensorJsInterface
                )
            )
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppStopAccelerometer(body: String) {
        // Stopping reads only request_id, and no link to an earlier start call is checked here.
        runCatching {
            val json = JSONObject(body)
            json.getString("request_id")
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            sensorJsInterface.activity.runOnUiThread(StopAccelerometerTask(it, sensorJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppStartGyroscope(body: String) {
        runCatching {
            val json = JSONObject(body)
            // This has the same request_id and interval shape as the accelerometer start, with the
            // same required keys.
            Pair(
                json.getString("request_id"),
                json.getInt("interval")
            )
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { (requestId, interval) ->
            sensorJsInterface.activity.runOnUiThread(
                StartGyroscopeTask(
                    requestId,
                    interval,
                    sensorJsInterface
                )
            )
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppStopGyroscope(body: String) {
        runCatching {
            val json = JSONObject(body)
            json.getString("request_id")
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            sensorJsInterface.activity.runOnUiThread(StopGyroscopeTask(it, sensorJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppStartCompass(body: String) {
        // Unlike the accelerometer and gyroscope starts, the compass start reads no interval and
        // passes only the request id.
        runCatching {
            val json = JSONObject(body)
            json.getString("request_id")
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            sensorJsInterface.activity.runOnUiThread(StartCompassTask(it, sensorJsInterface))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppStopCompass(body: String) {
        // Stopping the compass mirrors the other sensor stops and needs only request_id.
        runCatching {
            val json = JSONObject(body)
            json.getString("request_id")
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess {
            sensorJsInterface.activity.runOnUiThread(StopCompassTask(it, sensorJsInterface))
        }
    }

}
