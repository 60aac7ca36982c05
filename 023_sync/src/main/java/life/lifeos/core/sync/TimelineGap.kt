package life.lifeos.core.sync

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails unless every key is present.
 */
@Serializable
data class TimelineGap(
    val before: String,
    val freshFrom: String,
    val open: Boolean,
)
