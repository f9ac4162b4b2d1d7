/*
 * Status names parseSettings accepts; any other "status" text makes valueOf throw.
 */
package app.miniapp.model

enum class MiniAppStatus {
    VERIFIED,
    NOT_VERIFIED,
    BLOCKED
}
