package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * One joined room as a row of the room list ([RoomList]): the [RoomInfo] facts plus the row's
 * last message, unread and mention counts, reply expectation and the agent's state.
 */
@Serializable
public data class RoomEntry(
    val agentActivity: RoomAgentActivity? = null,
    val agentFailedAt: String? = null,
    val agentStatus: AgentStatus? = null,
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
    val lastActivityAt: String,
    val lastMessage: RoomLastMessage? = null,
    val markedUnread: Boolean? = null,
    val muted: Boolean? = null,
    val mutedUntil: String? = null,
    val official: Boolean? = null,
    val ownedByViewer: Boolean? = null,
    val pinned: Boolean? = null,
    val pinnedAt: String? = null,
    val purpose: RoomInfoPurpose,
    val replyExpectation: ReplyExpectation? = null,
    val title: String,
    val unreadCount: Long = 0,
    val unreadMentionCount: Long? = null,
    val unreadMentionMessageId: String? = null,
) {
    /** The row while its history is being cleared: no last message and nothing unread. */
    fun cleared(): RoomEntry = copy(
        lastMessage = null,
        markedUnread = null,
        unreadCount = 0,
        unreadMentionCount = null,
        unreadMentionMessageId = null,
    )
}
