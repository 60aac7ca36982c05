/*
 * Route keyed by roomId; two routes with the same id are equal.
 */
package life.lifeos.core.navigation

data class SavedAttachmentPickerRoute(
    val roomId: String,
) : Route
