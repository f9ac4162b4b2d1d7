package app.bridge.task

import android.app.Activity
import app.bridge.events.ActivityEventsBase

/**
 * Pairs an activity with its base event handler for the location tasks.
 */
class ActivityBaseEvents(val activity: Activity, val events: ActivityEventsBase)
