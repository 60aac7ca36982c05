package life.lifeos.feature.conversation.composer

import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.sync.RoomTimeline
import life.lifeos.core.sync.SendOutcome

/** Production [MessageSender]: [post] sends through the room timeline and
 *  returns its outcome; pending sends are tracked. */
internal class TimelineSender(private val timeline: RoomTimeline) : MessageSender {
    override val tracksPending = true

    /**
     * Exceptions from the timeline send reach the caller unchanged; nothing here catches or maps
     * them.
     */
    override suspend fun post(request: SendRoomMessage, voice: Boolean): SendOutcome =
        timeline.send(request, voice = voice)
}
