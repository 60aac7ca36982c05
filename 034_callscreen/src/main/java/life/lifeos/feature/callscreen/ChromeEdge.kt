package life.lifeos.feature.callscreen

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.ui.Alignment
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Spacing

/** Which window edge the overlay chrome hugs, with its alignment, inset sides and padding. */
enum class ChromeEdge(
    val anchor: Alignment.Vertical,
    val sides: WindowInsetsSides,
    val padding: PaddingValues,
) {
    /** Chrome along the top edge. */
    Top(
        anchor = Alignment.Bottom,
        sides = WindowInsetsSides.Top + WindowInsetsSides.Horizontal,
        padding = PaddingValues(horizontal = Spacing.step4, vertical = Spacing.step5),
    ),

    /** Chrome along the bottom edge, kept clear of the call controls. */
    Bottom(
        anchor = Alignment.Top,
        sides = WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal,
        padding =
            PaddingValues(
                start = Spacing.step4,
                top = Spacing.step5,
                end = Spacing.step4,
                bottom = Metrics.callControlsBottom,
            ),
    ),
}
