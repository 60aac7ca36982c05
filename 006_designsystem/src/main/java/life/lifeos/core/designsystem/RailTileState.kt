package life.lifeos.core.designsystem

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Immutable

/**
 * Per-tile state: the item's state and its interaction source.
 */
@Immutable
internal data class RailTileState(
    val state: RailItemState,
    val interaction: InteractionSource,
)
