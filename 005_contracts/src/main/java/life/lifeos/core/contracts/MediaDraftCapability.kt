/*
 * Carries two numeric limits, serialized by kotlinx under their own property names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs both fields present, since neither property has a default value.
 */
@Serializable
data class MediaDraftCapability(
    @SerialName("batchSize")
    val batchSize: Double,
    @SerialName("maxDurationSeconds")
    val maxDurationSeconds: Double
)
