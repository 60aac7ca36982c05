package life.lifeos.core.featurekit.imports

import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.SendOutcome
import life.lifeos.core.sync.TimelineDirectory

/**
 * [RoomPosting] through the room's timeline, stopping at the first refused message.
 */
class TimelinePosting(private val timelines: TimelineDirectory) : RoomPosting {
    override suspend fun post(roomId: String, messages: List<SendRoomMessage>): ApiError? {
        // Hold the timeline only while posting.
        val timeline = timelines.retain(roomId)
        try {
            for (message in messages) {
                // Messages go one at a time in order; an empty list sends nothing and returns
                // null.
                val outcome = timeline.send(message)
                if (outcome is SendOutcome.Refused) {
                    // Drop the refused message from the timeline and report its error.
                    timeline.discard(message.clientRequestId)
                    // Earlier messages stay posted and later ones are never sent.
                    return outcome.error
                }
            }
            return null
        } finally {
            // Released on return, exception or cancellation alike.
            timelines.release(timeline)
        }
    }
}
