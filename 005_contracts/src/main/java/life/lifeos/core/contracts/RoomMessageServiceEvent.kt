/*
 * Holds a serializable service event for a room message, naming the actor and the event kind and,
 * optionally, a goal status, a severity and a subject name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, only actorName and kind are required; absent keys for the other fields fall back
 * to null, and kind and severity go through their own serializers.
 */
@Serializable
data class RoomMessageServiceEvent(
    @SerialName("actorName")
    val actorName: String,
    @SerialName("goal")
    val goal: RoomGoalStatus? = null,
    @SerialName("kind")
    @Serializable(with = RoomMessageServiceEventKindSerializer::class)
    val kind: RoomMessageServiceEventKind,
    @SerialName("severity")
    @Serializable(with = RoomMessageServiceEventSeveritySerializer::class)
    val severity: RoomMessageServiceEventSeverity? = null,
    @SerialName("subjectName")
    val subjectName: String? = null,
)
