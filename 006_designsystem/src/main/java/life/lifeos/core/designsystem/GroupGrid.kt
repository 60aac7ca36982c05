package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.geometry.Offset

/** Cell measures of a grid and the offsets of its spots. */
@Immutable
internal class GroupGrid(
    val base: Int,
    val face: Int,
    val gap: Int,
    val spots: List<Offset>,
)
