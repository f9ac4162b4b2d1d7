package app.bridge.model

import java.io.Serializable

/**
 * A place for the map screen to show; passed as the "location" extra.
 */
class LocationParams(
    val requestId: String,
    val latitude: Double,
    val longitude: Double,
    val name: String?
) : Serializable
