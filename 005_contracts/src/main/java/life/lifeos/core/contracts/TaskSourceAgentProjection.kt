package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Agent-facing projection of a task source, decoded by [TaskSourceAgentProjectionSerializer]. */
@Serializable(with = TaskSourceAgentProjectionSerializer::class)
sealed interface TaskSourceAgentProjection {
    /** Keeps an unrecognized projection as its raw JSON. */
    data class Unknown(val raw: JsonElement) : TaskSourceAgentProjection
}
