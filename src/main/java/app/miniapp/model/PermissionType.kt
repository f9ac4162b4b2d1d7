/*
 * Two permission kinds, camera and location, as plain enum constants.
 */
package app.miniapp.model

enum class PermissionType {
    CAMERA,
    LOCATION
}
