/*
 * Serializable record pairing a verified artifact selection with its source.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails if either key is missing.
 */
@Serializable
data class VerifiedArtifactContext(
    @SerialName("selection") val selection: VerifiedArtifactContextSelection,
    @SerialName("source") val source: ArtifactContextSource,
)
