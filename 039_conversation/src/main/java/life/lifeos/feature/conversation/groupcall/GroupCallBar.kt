/*
 * Holds what the group call bar shows, with derived values for drawing up to three participant
 * faces and a count of the rest.
 */
package life.lifeos.feature.conversation.groupcall

import java.time.Instant
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.GroupCallParticipant

internal data class GroupCallBar(
    val callId: String,
    val media: CallMedia,
    val participants: List<GroupCallParticipant>,
    val startedAt: Instant?,
    val action: BarAction,
) {

    val count: Int get() = participants.size

    val faces: List<GroupCallParticipant> get() = participants.take(MAX_FACES)

    /**
     * With five participants, faces holds three and extraFaces is 2; it is never negative, because
     * take returns at most the list size.
     */
    val extraFaces: Int get() = count - faces.size

    companion object {
        const val MAX_FACES = 3
    }
}
