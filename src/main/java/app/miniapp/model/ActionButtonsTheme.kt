/*
 * Action button theme; parseSettings uses DARK when action_buttons_theme is absent.
 */
package app.miniapp.model

enum class ActionButtonsTheme {
    LIGHT,
    DARK
}
