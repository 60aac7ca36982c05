package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.sync.OutgoingMessage

/**
 * What a Message bubble asks of the Room it is in. The caller owns these actions and hands them
 * over; `resend` and `discard` do nothing unless supplied.
 */
class MessageHooks(
    /**
     * The room the bubbles are in, read when it is needed.
     */
    val room: () -> RoomInfo?,
    val apply: (RoomMessage) -> Unit,
    val reply: (RoomMessage) -> Unit,
    val edit: (RoomMessage) -> Unit,
    val forget: (messageId: String) -> Unit,
    val resend: (OutgoingMessage) -> Unit = {},
    val discard: (OutgoingMessage) -> Unit = {},
)
