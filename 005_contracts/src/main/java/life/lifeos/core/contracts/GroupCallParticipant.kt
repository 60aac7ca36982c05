package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** A participant in a group call. */
@Serializable
data class GroupCallParticipant(
    val id: String,
    val name: String,
)
