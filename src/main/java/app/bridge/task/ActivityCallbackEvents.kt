/*
 * Holds an activity together with its callback event handler.
 */
package app.bridge.task

import android.app.Activity
import app.bridge.events.ActivityEventsCallbacks

class ActivityCallbackEvents(val activity: Activity, val events: ActivityEventsCallbacks)
