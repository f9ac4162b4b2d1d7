package com.garmevia.sdk

import com.garmevia.log.GarmeviaLogger

/**
 * Entry point of the SDK: the host sets its config and gets the mini apps to open.
 */
object Garmevia {
    var config: Config = Config()
    val logger = GarmeviaLogger()
    /**
     * One MiniApp per app id, kept until destroy removes it.
     */
    private val miniApps = HashMap<String, MiniApp>()

    fun init(config: Config) {
        this.config = config
    }

    /**
     * Null for an id never opened or already destroyed.
     */
    fun getMiniApp(appId: String): MiniApp? = miniApps[appId]

    /**
     * An app id that is already open keeps its MiniApp and takes the new values.
     */
    fun getMiniApp(
        appId: String,
        payload: String,
        additionalUserFields: Map<String, String>?,
        data: Map<String, Any>?
    ): MiniApp = miniApps[appId]?.apply {
        this.payload = payload
        this.additionalUserFields = additionalUserFields
        this.data = data
    } ?: MiniApp(appId, payload, additionalUserFields, data).also { miniApps[appId] = it }

    fun destroy(appId: String) {
        // After this, the next getMiniApp call with values builds a fresh MiniApp for the id.
        miniApps.remove(appId)
    }
}
