package life.lifeos.core.sync

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails unless every key is present.
 */
@Serializable
internal data class TimelineGap(
    val before: String,
    val freshFrom: String,
    val open: Boolean,
)
