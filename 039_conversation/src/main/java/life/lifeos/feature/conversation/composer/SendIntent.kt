package life.lifeos.feature.conversation.composer

import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.contractJson

/**
 * Builds idempotency scopes and fingerprints for outgoing room messages.
 */
object SendIntent {

    /**
     * Scoped to one room, so a key without the room id cannot alias messages
     * of two different rooms.
     */
    fun scope(roomId: String): String = "message.$roomId"

    /**
     * Serialized request with the client message id blanked, so retries of the
     * same message produce the same fingerprint.
     */
    fun of(request: SendRoomMessage): String =
        contractJson.encodeToString(
            SendRoomMessage.serializer(),
            request.copy(
                clientRequestId = "",
            ),
        )
}
