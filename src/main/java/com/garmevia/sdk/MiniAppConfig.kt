/*
 * Holds optional theme colors for a mini app and is built only through Builder, which groups the
 * three color strings into one Colors value; colors stay null if setColors is never called.
 */
package com.garmevia.sdk

import com.garmevia.data.models.Colors

class MiniAppConfig private constructor(val colors: Colors? = null) {
    class Builder {
        private var colors: Colors? = null
        fun setColors(
            primaryColor: String,
            secondaryColor: String,
            tertiaryColor: String
        ): Builder {
            colors = Colors(primaryColor, secondaryColor, tertiaryColor)
            return this
        }

        fun build(): MiniAppConfig = MiniAppConfig(colors)
    }
}
