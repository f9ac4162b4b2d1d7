package app.bridge.task

import android.app.Activity
import app.bridge.events.ActivityEventsFlow

/**
 * Pairs an activity with its flow handler for the device tasks.
 */
class ActivityFlowEvents(val activity: Activity, val events: ActivityEventsFlow)
