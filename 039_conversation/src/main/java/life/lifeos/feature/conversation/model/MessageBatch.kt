package life.lifeos.feature.conversation.model

import java.time.Instant
import java.util.UUID
import life.lifeos.core.contracts.DeleteRoomMessages
import life.lifeos.core.contracts.RoomMessage

/** A bulk delete as the requests the server takes, and the local form of what it deleted. */
internal object MessageBatch {
    /** The most message ids one delete request carries. */
    const val LIMIT = 100

    /** The request's ids in requests of at most [LIMIT], each with its own request id. */
    fun requests(request: DeleteRequest): List<DeleteRoomMessages> =
        request.messages.map { it.id }.distinct().chunked(LIMIT).map { ids ->
            DeleteRoomMessages(
                clientRequestId = UUID.randomUUID().toString(),
                forEveryone = request.forEveryone,
                messageIds = ids,
            )
        }

    /** [message] as everyone sees it once deleted: marked deleted, with nothing left to show. */
    fun deletedForEveryone(message: RoomMessage, now: Instant = Instant.now()): RoomMessage =
        message.copy(
            deletedAt = now.toString(),
            text = "",
            artifacts = null,
            answerUi = null,
            linkPreview = null,
            reactions = null,
            suggestions = null,
            voice = null,
        )
}
