package com.garmevia.sdk

class Config(
    val clientId: String = "",
    val isMultitaskMode: Boolean = true,
    internal val host: String = "https://dashboard.garmevia.com"
) {
    class Builder {
        /**
         * Empty until setClientId is called; build() does not check it, so an unset id reaches
         * Config as an empty string.
         */
        private var clientId: String = ""
        private var isMultitaskMode: Boolean = true

        /**
         * Provide client id.
         */
        fun setClientId(clientId: String): Builder {
            this.clientId = clientId
            return this
        }

        /**
         * Enable/disable Multitask mode.
         * In multitask mode each mini app is opened in its own task.
         *
         * This option is `true` by default.
         */
        fun multitaskMode(enable: Boolean): Builder {
            isMultitaskMode = enable
            return this
        }

        /**
         * Host is not set by the builder, so a built config always uses the default dashboard
         * host; only the primary constructor can change it.
         */
        fun build(): Config = Config(clientId, isMultitaskMode)
    }
}
