/*
 * Serializable payload of optional room preference settings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so an absent key decodes to null; mute is read and written through
 * RoomMuteDurationSerializer.
 */
@Serializable
public data class SetRoomPreferences(
    @SerialName("mute")
    @Serializable(with = RoomMuteDurationSerializer::class)
    public val mute: RoomMuteDuration? = null,
    @SerialName("pinned")
    public val pinned: Boolean? = null,
    @SerialName("unread")
    public val unread: Boolean? = null,
)
