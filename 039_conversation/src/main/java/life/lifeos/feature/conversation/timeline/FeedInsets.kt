package life.lifeos.feature.conversation.timeline

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import life.lifeos.core.designsystem.Spacing

/**
 * The measured extent of what [FeedLayers] docks at the top and bottom of the feed, plus the gutter on each
 * side of the centered conversation column.
 */
@Immutable
internal data class FeedInsets(
    val top: Dp = 0.dp,
    val bottom: Dp = 0.dp,
    val side: Dp = 0.dp,
) {
    /**
     * Each docked extent adds to the regular spacing, so a 56dp top bar gives Spacing.step3 + 56dp
     * of top padding.
     */
    fun padding(): PaddingValues =
        PaddingValues(
            start = Spacing.step4 + side,
            top = Spacing.step3 + top,
            end = Spacing.step4 + side,
            bottom = Spacing.step3 + bottom,
        )
}
