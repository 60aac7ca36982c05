package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A selected media material, referenced by id, optionally narrowed to a clip range.
 */
@Serializable
data class MediaMontageSelection(
    /** Optional clip end, in seconds. */
    @SerialName("endSeconds")
    val endSeconds: Double? = null,
    /** Reference to the selected material. */
    @SerialName("materialId")
    val materialId: String,
    /** Optional clip start, in seconds. */
    @SerialName("startSeconds")
    val startSeconds: Double? = null,
)
