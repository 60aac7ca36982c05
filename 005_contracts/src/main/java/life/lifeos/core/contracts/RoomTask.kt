/*
 * Serializable record tying a room's request message to its execution, room info, and optional
 * proposal and result.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes proposal and result always appear in encoded output, as explicit null when
 * unset, rather than being omitted.
 */
@Serializable
data class RoomTask(
    val canPropose: Boolean,
    val discussionRootId: String,
    val execution: RoomExecution,
    @EncodeDefault val proposal: TaskProposal? = null,
    val request: RoomMessage,
    @EncodeDefault val result: RoomMessage? = null,
    val room: RoomInfo,
)
