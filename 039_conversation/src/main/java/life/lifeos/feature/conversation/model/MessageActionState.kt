package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.sync.OutgoingMessage

/** Bundled state of the message actions in progress. */
internal data class MessageActionState(
    val menuTarget: RoomMessage? = null,
    val unsentTarget: OutgoingMessage? = null,
    val forwarding: List<RoomMessage> = emptyList(),
    val deleting: DeleteRequest? = null,
    /** The message whose readers are shown. */
    val readersOf: RoomMessage? = null,
    /** The message shown in the full-text viewer. */
    val fullTextOf: RoomMessage? = null,
)
