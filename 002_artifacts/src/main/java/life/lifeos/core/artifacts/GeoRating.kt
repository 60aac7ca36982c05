package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable

/** A rating of [value] out of [max]. */
@Immutable
data class GeoRating(
    val value: Double,
    val max: Double,
    /** Optional count; null when unknown. */
    val count: Int?,
)
