package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Serialized through [AgentDraftStateSerializer]. [AgentDraftState.Unknown] carries
 * the original [JsonElement] of a value that has no dedicated state.
 */
@Serializable(with = AgentDraftStateSerializer::class)
public sealed interface AgentDraftState {
    public data object Proposed : AgentDraftState
    public data object Superseded : AgentDraftState
    /**
     * Data class equality compares raw, so two Unknown states match only when their JSON is equal.
     */
    public data class Unknown(val raw: JsonElement) : AgentDraftState
}
