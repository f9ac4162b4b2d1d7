package app.bridge.task

import android.app.Activity
import app.bridge.events.ActivityEventsGate

/**
 * Pairs an activity with its gate handler used by the UI tasks.
 */
class ActivityGateEvents(val activity: Activity, val events: ActivityEventsGate)
