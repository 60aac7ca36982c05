/*
 * Declares the serializable JSON shape of a runtime scope recovery record, which pairs the
 * recovery's fence, replacement generation and revision with the current ones, alongside its
 * release names, timestamps, status, last failure code and optional proof.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeScopeRecoveryView(
    @SerialName("acceptedFence") val acceptedFence: String,
    @SerialName("candidateRelease") val candidateRelease: String,
    @SerialName("completedAt") @EncodeDefault val completedAt: String? = null,
    @SerialName("createdAt") val createdAt: String,
    @SerialName("currentFence") val currentFence: String,
    @SerialName("currentReplacementGeneration") val currentReplacementGeneration: String,
    @SerialName("currentReplacementRevision") val currentReplacementRevision: String,
    @SerialName("lastFailureCode") @EncodeDefault val lastFailureCode: String? = null,
    @SerialName("operationId") val operationId: String,
    @SerialName("proof") @EncodeDefault val proof: RuntimeScopeRecoveryProof? = null,
    @SerialName("recoveryId") val recoveryId: String,
    @SerialName("replacementGeneration") val replacementGeneration: String,
    @SerialName("replacementRevision") val replacementRevision: String,
    @SerialName("scopeId") val scopeId: String,
    @SerialName("sourceRelease") val sourceRelease: String,
    @SerialName("status")
    @Serializable(with = RuntimeScopeRecoveryStatusSerializer::class)
    val status: RuntimeScopeRecoveryStatus,
    @SerialName("updatedAt") val updatedAt: String,
)
