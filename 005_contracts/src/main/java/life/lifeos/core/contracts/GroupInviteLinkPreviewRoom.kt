/*
 * Serializable room summary for an invite preview: its kind, which may be Unknown, and a Double
 * member count.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class GroupInviteLinkPreviewRoom(
    val kind: GroupInviteLinkPreviewRoomKind,
    val memberCount: Double,
)
