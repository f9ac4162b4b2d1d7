package com.garmevia.log.exceptions

/**
 * A page call whose body could not be read.
 */
class InvalidJsonException(cause: Throwable) : GarmeviaException("Invalid JSON: ${cause.message}") {
    init {
        // Keeps the read error as cause, so its trace is logged too; a cause without a message
        // gives "Invalid JSON: null".
        initCause(cause)
    }
}
