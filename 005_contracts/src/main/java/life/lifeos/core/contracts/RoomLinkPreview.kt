package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** The resolved preview of a link in a message; coverRevision is null without a cover image. */
@Serializable
data class RoomLinkPreview(
    val coverRevision: String? = null,
    val domain: String,
    val title: String,
    val url: String,
)
