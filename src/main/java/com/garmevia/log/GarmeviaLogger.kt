/*
 * Writes a throwable's message and stack trace to the Android error log under one tag.
 */
package com.garmevia.log

import android.util.Log

class GarmeviaLogger {
    fun error(throwable: Throwable) {
        Log.e("Garmevia", throwable.message, throwable)
    }
}
