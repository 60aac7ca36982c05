/*
 * Immutable kotlinx-serializable payload with four required fields and three optional target
 * fields.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes the optional targets appear in encoded output as explicit nulls even when
 * left unset.
 */
@Serializable
data class RuntimeUpdateGroupDeletionInput(
    val clientRequestId: String,
    val expectedReferenceCount: Double,
    val membershipFingerprint: String,
    val revision: String,
    @EncodeDefault val targetEffectiveRelease: String? = null,
    @EncodeDefault val targetGroup: String? = null,
    @EncodeDefault val targetRevision: String? = null
)
