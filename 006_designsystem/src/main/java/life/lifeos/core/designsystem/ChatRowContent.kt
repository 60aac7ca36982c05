package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * Canonical chat-row content. Adapters build this; the row composable renders it.
 *
 * Indicators are addressable by their `*Label` text.
 */
@Immutable
public data class ChatRowContent(
    val avatar: AvatarContent,
    val title: String,
    /** Trailing timestamp. */
    val time: String,
    val online: Boolean = false,
    val pinned: Boolean = false,
    val pinnedLabel: String? = null,
    /** The conversation is muted (notifications silenced). */
    val muted: Boolean = false,
    val mutedLabel: String? = null,
    val verifiedLabel: String? = null,
    /** Trusted-status discriminator for the verified badge. */
    val agentBadge: AgentBadgeStatus? = null,
    /**
     * The unread count. 0 = nothing to show. The chip's description is
     * resolved from [unreadLabel].
     */
    val unread: Int = 0,
    /**
     * The accessibility description for the unread chip, resolved by the
     * adapter, so the row can pluralize without string parsing.
     */
    val unreadLabel: String? = null,
    /**
     * The trailing mark for a manually marked-unread conversation. null = no mark.
     */
    val markedUnreadLabel: String? = null,
    /** "You were mentioned here" indicator. null = none. */
    val mentionLabel: String? = null,
    /** Invoked when the mention indicator is tapped. */
    val onMention: (() -> Unit)? = null,
    /** "New reaction on one of your messages" indicator. null = none. */
    val reactionLabel: String? = null,
    /**
     * Label shown while the conversation is locked. Resolved by the adapter.
     */
    val lockedLabel: String? = null,
    /**
     * The user's local `#tag` for the conversation. null = no tag.
     */
    val tag: String? = null,
)
