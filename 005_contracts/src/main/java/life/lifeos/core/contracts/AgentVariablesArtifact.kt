/*
 * Serializable record of an optional agent id and a schema version defaulting to 1; EncodeDefault
 * asks the encoder to write both keys even when they keep their defaults.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The opt-in is needed because EncodeDefault is marked experimental in kotlinx.serialization.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class AgentVariablesArtifact(
    @SerialName("agentId")
    @EncodeDefault
    val agentId: String? = null,
    @SerialName("schemaVersion")
    @EncodeDefault
    val schemaVersion: Long = 1L,
)
