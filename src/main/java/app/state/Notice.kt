package app.state

//Mini-App loading state with an optional message
//LOADING_MINIAPP_SETTINGS - mini-app is being loaded
//DEFAULT_ERROR or INTERNET_ERROR - error occurred while loading mini-app
//NOT_AVAILABLE_ERROR - mini-app is not available
class Notice(
    val state: NoticeType,
    val message: String = ""
) {

    companion object NoticeFactory {
        /**
         * This factory only builds NOT_AVAILABLE_ERROR notices. Other types are created through
         * the constructor.
         */
        fun create(message: String = ""): Notice {
            return Notice(NoticeType.NOT_AVAILABLE_ERROR, message)
        }
    }

    enum class NoticeType {
        LOADING_MINIAPP_SETTINGS,
        INTERNET_ERROR,
        DEFAULT_ERROR,
        NOT_AVAILABLE_ERROR,
        SUCCESS
    }
}
