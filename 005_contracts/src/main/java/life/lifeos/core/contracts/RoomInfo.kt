package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * A room's facts as the server sends them with a snapshot, a change or a search hit. The viewer's
 * own preferences (mute, pin) ride along; an absent capability is not granted, except posting,
 * which only an explicit false forbids.
 */
@Serializable
public data class RoomInfo(
    val archived: Boolean? = null,
    val avatar: RoomAvatarPresentation,
    val canEditAgentPrompt: Boolean? = null,
    val canInvite: Boolean = false,
    val canManage: Boolean = false,
    val canPost: Boolean? = null,
    val canRunAgent: Boolean = false,
    val description: String? = null,
    val externalAgent: RoomInfoExternalAgent? = null,
    val hasAgent: Boolean = false,
    val id: String,
    val inviteSeats: RoomInfoInviteSeats? = null,
    val kind: RoomInfoKind,
    val muted: Boolean? = null,
    val mutedUntil: String? = null,
    val official: Boolean? = null,
    val ownedByViewer: Boolean? = null,
    val pinned: Boolean? = null,
    val pinnedAt: String? = null,
    val purpose: RoomInfoPurpose,
    val title: String,
    val unreadCount: Long = 0,
)
