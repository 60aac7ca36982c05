package life.lifeos.core.telegram

import life.lifeos.core.contracts.RoomMuteDuration

/** The options of a chat action. */
data class ChatActionChoice(
    /** The mute duration, if any. */
    val duration: RoomMuteDuration? = null,
    /** Whether the action is revoked for both sides. */
    val revoke: Boolean = false,
)
