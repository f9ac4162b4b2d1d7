/*
 * Side of the action buttons; parseSettings falls back to RIGHT when it is unset.
 */
package app.miniapp.model

enum class ActionButtonPosition {
    LEFT,
    RIGHT
}
