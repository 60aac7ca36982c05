/*
 * Captures the recovery preconditions for one runtime scope as a serializable value, combining
 * required fence, generation, lease and phase fields with optional expected and current recovery
 * values.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Fields with no default must be present when decoding, while each nullable field marked
 * EncodeDefault is encoded even when left at its null default.
 */
@Serializable
data class RuntimeScopeRecoveryPreconditions(
    val admissionState: String,
    @EncodeDefault val currentRecoveryId: String? = null,
    @EncodeDefault val currentRecoveryStatus: RuntimeScopeRecoveryStatus? = null,
    @EncodeDefault val expectedCampaignRevision: String? = null,
    @EncodeDefault val expectedFailedRelease: String? = null,
    val expectedFence: String,
    @EncodeDefault val expectedOperationId: String? = null,
    @EncodeDefault val expectedPromotedRelease: String? = null,
    val expectedReplacementGeneration: String,
    @EncodeDefault val expectedReplacementRevision: String? = null,
    val held: Boolean,
    @EncodeDefault val lastFailureCode: String? = null,
    val leasePresent: Boolean,
    val phase: String,
    val scopeId: String,
)
