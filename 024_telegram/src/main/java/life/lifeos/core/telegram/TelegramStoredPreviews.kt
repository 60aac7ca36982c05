/*
 * Wraps a list of previews so the whole collection serializes as a single object.
 */
package life.lifeos.core.telegram

import kotlinx.serialization.Serializable

@Serializable
data class TelegramStoredPreviews(
    val texts: List<TelegramStoredPreview>,
)
