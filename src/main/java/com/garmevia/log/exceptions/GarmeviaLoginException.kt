package com.garmevia.log.exceptions

/**
 * Carries an extra data string alongside the message passed to GarmeviaException.
 */
open class GarmeviaLoginException(
    override val message: String,
    val data: String
) : GarmeviaException(message)
