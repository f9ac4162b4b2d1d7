/*
 * Base SDK exception whose message is never null, unlike Throwable's.
 */
package com.garmevia.log.exceptions

open class GarmeviaException(override val message: String) : Exception(message)
