/*
 * Holds three colour values as plain strings, with no parsing.
 */
package com.garmevia.data.models

class Colors(
        val primaryColor : String,
        val secondaryColor : String,
        val tertiaryColor: String
)
