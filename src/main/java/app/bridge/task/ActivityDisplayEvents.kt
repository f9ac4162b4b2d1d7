/*
 * Holds an activity together with its display event handler.
 */
package app.bridge.task

import android.app.Activity
import app.bridge.events.ActivityEventsDisplay

class ActivityDisplayEvents(val activity: Activity, val events: ActivityEventsDisplay)
