/*
 * An immutable UI state: one of four phases with an optional message and data, starting at IDLE.
 */
package app.state

class ViewState(val state: State, val message: String = "", val data: String = "") {

    companion object Factory {
        fun initial(): ViewState {
            return ViewState(State.IDLE)
        }
    }

    enum class State {
        IDLE,
        LOADING,
        ERROR,
        SUCCESS
    }
}
