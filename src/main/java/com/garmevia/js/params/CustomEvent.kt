package com.garmevia.js.params

/**
 * An event between the page and the host; payload is the text of a JSON object.
 */
class CustomEvent(
    val requestId: String?,
    val type: String,
    val errorType: String?,
    val payload: String
)
