/*
 * Serializable record of unread, mute and pin flags, with mute and pin times kept as plain
 * strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so decoding accepts JSON with any of these keys missing.
 */
@Serializable
data class RoomViewerPreferences(
    @SerialName("markedUnread")
    val markedUnread: Boolean? = null,
    @SerialName("muted")
    val muted: Boolean? = null,
    @SerialName("mutedUntil")
    val mutedUntil: String? = null,
    @SerialName("pinned")
    val pinned: Boolean? = null,
    @SerialName("pinnedAt")
    val pinnedAt: String? = null
)
