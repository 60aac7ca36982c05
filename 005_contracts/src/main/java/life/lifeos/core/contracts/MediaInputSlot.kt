/*
 * Describes, as a serializable record, what one media input slot accepts: its kind, the allowed
 * MIME types, a byte ceiling, a count range and an optional duration range.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The duration bounds default to null, so JSON without those keys still decodes.
 */
@Serializable
data class MediaInputSlot(
    @kotlinx.serialization.SerialName("id") val id: MediaReferenceSlot,
    @kotlinx.serialization.SerialName("kind") val kind: MediaReferenceKind,
    @kotlinx.serialization.SerialName("maxBytes") val maxBytes: kotlin.Double,
    @kotlinx.serialization.SerialName("maxCount") val maxCount: kotlin.Double,
    @kotlinx.serialization.SerialName("maxDuration") val maxDuration: kotlin.Double? = null,
    @kotlinx.serialization.SerialName("mimeTypes") val mimeTypes: kotlin.collections.List<kotlin.String>,
    @kotlinx.serialization.SerialName("minCount") val minCount: kotlin.Double,
    @kotlinx.serialization.SerialName("minDuration") val minDuration: kotlin.Double? = null,
)
