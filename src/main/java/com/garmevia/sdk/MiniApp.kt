/*
 * Describes one mini app by its id, along with payload and user data, and opens it in
 * GarmeviaActivity. Opening either brings a task already tagged with that id to the front or
 * starts a new task. Listeners and two internal callbacks link it to the running screen. sendEvent
 * turns a CustomEvent into JSON and hands it to sendCustomEvent, while close runs onDestroy,
 * clears the callbacks and calls Garmevia.destroy with the id. Setters return this so calls can be
 * chained.
 */
package com.garmevia.sdk

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import com.garmevia.garmevia.R
import com.garmevia.js.params.CustomEvent
import com.garmevia.ui.main.GarmeviaActivity
import org.json.JSONObject

class MiniApp(
    val appId: String,
    internal var payload: String,
    internal var additionalUserFields: Map<String, String>?,
    internal var data: Map<String, Any>?
) {
    internal var customEventListener: CustomEventListener? = null
    internal var lifecycleListener: LifecycleListener? = null
    internal var config: MiniAppConfig? = null
    /**
     * Stays null until code in this module assigns it; while it is null, sendEvent still builds
     * the JSON and then silently drops it.
     */
    internal var sendCustomEvent: ((JSONObject) -> Unit)? = null
    internal var onDestroy: (() -> Unit)? = null
    internal var isMinimized: Boolean = false

    fun setConfig(config: MiniAppConfig): MiniApp {
        this.config = config
        return this
    }

    fun open(context: Context) {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Reuse an existing task that already hosts this mini app
        val task = activityManager.appTasks.find {
            // Matches the same extra key written at launch below, so both strings must stay
            // identical or existing tasks are never reused.
            it.taskInfo.baseIntent.getStringExtra("garmevia_app_id") == appId
        }
        if (task != null) {
            task.moveToFront()
            (context as? Activity)?.overridePendingTransition(
                R.anim.garmevia_slide_up,
                R.anim.garmevia_no_animation
            )
        } else {
            val intent = Intent(context, GarmeviaActivity::class.java)
            intent.putExtra("garmevia_app_id", appId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The global SDK config decides this, not this app's MiniAppConfig; with
            // MULTIPLE_TASK, each launch without a matching task gets its own task.
            if (Garmevia.config.isMultitaskMode) {
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
            }
            context.startActivity(intent)

            (context as? Activity)?.overridePendingTransition(
                R.anim.garmevia_slide_up,
                R.anim.garmevia_no_animation
            )
        }
        // Runs in both branches, so onLaunch fires even when an existing task is only brought to
        // the front.
        lifecycleListener?.onLaunch(this)
    }

    interface CustomEventListener {
        fun handle(
            miniAppActivity: GarmeviaActivity,
            miniApp: MiniApp,
            customEvent: CustomEvent
        )
    }

    interface LifecycleListener {
        fun onLaunch(miniApp: MiniApp)

        fun onResume(miniApp: MiniApp)

        fun onPause(miniApp: MiniApp)

        fun onClose(miniApp: MiniApp)

        fun onError(miniApp: MiniApp, message: String)
    }

    fun setCustomEventListener(listener: CustomEventListener?): MiniApp {
        this.customEventListener = listener
        return this
    }

    fun setLifecycleListener(listener: LifecycleListener?): MiniApp {
        this.lifecycleListener = listener
        return this
    }

    fun setCustomEventListener(
        listener: (
            miniAppActivity: GarmeviaActivity,
            miniApp: MiniApp,
            customEvent: CustomEvent
        ) -> Unit
    ): MiniApp {
        // Wraps the lambda in a CustomEventListener, replacing any listener set before.
        customEventListener = object : CustomEventListener {
            override fun handle(
                miniAppActivity: GarmeviaActivity,
                miniApp: MiniApp,
                customEvent: CustomEvent
            ) {
                listener.invoke(miniAppActivity, miniApp, customEvent)
            }
        }
        return this
    }

    fun sendEvent(customEvent: CustomEvent) {
        val json = JSONObject()
        // request_id and error_type are written only when non-null, while type and payload are
        // always put.
        customEvent.requestId?.let {
            json.put("request_id", it)
        }
        customEvent.errorType?.let {
            json.put("error_type", it)
        }
        json.put("type", customEvent.type)
        json.put("payload", JSONObject(customEvent.payload))
        sendCustomEvent?.invoke(json)
    }

    fun close() {
        // Called before the field is nulled below; a second close skips it and only calls
        // Garmevia.destroy again.
        onDestroy?.invoke()
        customEventListener = null
        sendCustomEvent = null
        onDestroy = null
        Garmevia.destroy(appId)
    }
}
