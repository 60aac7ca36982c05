/*
 * Holds one recovery acceptance record for a runtime scope, which kotlinx.serialization maps to
 * JSON keys that match the property names. Fences, releases, revisions, identifiers and the
 * timestamp stay plain strings and are never parsed or checked.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The status property defaults to "pending", and EncodeDefault makes the encoder still write it
 * when it holds that default. Input without a status key decodes to "pending".
 */
@Serializable
data class RuntimeScopeRecoveryAcceptance(
    @SerialName("acceptedFence")
    val acceptedFence: String,
    @SerialName("candidateRelease")
    val candidateRelease: String,
    @SerialName("createdAt")
    val createdAt: String,
    @SerialName("operationId")
    val operationId: String,
    @SerialName("recoveryId")
    val recoveryId: String,
    @SerialName("replacementGeneration")
    val replacementGeneration: String,
    @SerialName("replacementRevision")
    val replacementRevision: String,
    @SerialName("scopeId")
    val scopeId: String,
    @SerialName("sourceRelease")
    val sourceRelease: String,
    @SerialName("status")
    @EncodeDefault
    val status: String = "pending",
)
