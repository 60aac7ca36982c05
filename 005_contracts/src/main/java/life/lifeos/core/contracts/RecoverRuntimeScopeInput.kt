/*
 * Holds nine string values as an immutable kotlinx.serialization data class whose JSON keys are
 * pinned by SerialName annotations.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property is non-null and has no default, so decoding throws if any key is missing. The
 * SerialName values keep the JSON keys fixed even if a Kotlin property is renamed.
 */
@Serializable
data class RecoverRuntimeScopeInput(
    @SerialName("candidateRelease")
    val candidateRelease: String,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("expectedCampaignRevision")
    val expectedCampaignRevision: String,
    @SerialName("expectedFailedRelease")
    val expectedFailedRelease: String,
    @SerialName("expectedFence")
    val expectedFence: String,
    @SerialName("expectedOperationId")
    val expectedOperationId: String,
    @SerialName("expectedPromotedRelease")
    val expectedPromotedRelease: String,
    @SerialName("expectedReplacementGeneration")
    val expectedReplacementGeneration: String,
    @SerialName("expectedReplacementRevision")
    val expectedReplacementRevision: String,
)
