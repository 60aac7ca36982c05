package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/** A chip the carousel can stop at, with the caption text shown for it. */
@Immutable
data class CaptionStop<ID>(
    val chip: ID,
    val text: String,
    val dots: Int,
    /** Position of the stop in the carousel. */
    val index: Int,
)
