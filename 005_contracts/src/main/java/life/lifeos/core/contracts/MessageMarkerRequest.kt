package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Request body carrying the ids of the messages to mark. */
@Serializable
data class MessageMarkerRequest(
    val messageIds: List<String>,
)
