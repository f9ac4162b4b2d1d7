/*
 * Holds an activity together with a CustomEventHandler for web scripts.
 */
package app.bridge.task

import android.app.Activity
import app.bridge.events.CustomEventHandler

class ActivityWebScripts(val activity: Activity, val events: CustomEventHandler)
