/*
 * Holds an activity together with its storage event handler.
 */
package app.bridge.task

import android.app.Activity
import app.bridge.events.ActivityEventsStorage

class ActivityStorageEvents(val activity: Activity, val events: ActivityEventsStorage)
