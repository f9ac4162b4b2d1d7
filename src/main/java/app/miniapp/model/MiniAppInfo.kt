/*
 * Immutable mini app descriptor, including the names of the fields it requires, nested inside
 * MiniAppSettings.
 */
package app.miniapp.model

class MiniAppInfo(
    val name: String,
    val description: String,
    val logo: String,
    val url: String,
    val requiredFields: List<String>
)
