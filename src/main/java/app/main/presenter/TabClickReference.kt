package app.main.presenter

typealias TabClickAction = (Int) -> Unit

// Reports a tab bar click to the web app
class TabClickReference(private val presenter: WebAppPresenter): TabClickAction {
    override fun invoke(tabId: Int) {
        // tabId is an Int, so inserting it unquoted always yields a valid JavaScript number.
        val data = """ {tabId: $tabId}"""
        val js = """ 
                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {
                    bubbles: false,
                    cancelable: false,
                    detail: {
                        type: 'GarmeViaWebAppTabBarItemClick',
                        data: $data
                    }
                }))
                """
        // The click reaches the page as an GarmeViaWebAppTabBarItemClick event.
        presenter.evaluateJavascript(js)
    }

}
