package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Compact menu mutation result: no optional-field batch or catalog. */
@Serializable
data class NativeChatCommandResultMenuAdd(
    @SerialName("catalogRevision")
    val catalogRevision: String,
    @SerialName("mutationRevision")
    val mutationRevision: String,
    @SerialName("name")
    val name: String,
    @SerialName("target")
    val target: String,
) : NativeChatCommandResult
