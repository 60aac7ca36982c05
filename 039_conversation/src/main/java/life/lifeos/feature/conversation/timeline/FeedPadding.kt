package life.lifeos.feature.conversation.timeline

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * [PaddingValues] that read the current [FeedInsets] on every call. With [sides], this is the full
 * [FeedInsets.padding]; without it, only the side gutters and the bottom extent, with no top padding.
 */
@Stable
internal class FeedPadding(
    private val insets: State<FeedInsets>,
    private val sides: Boolean = true,
) : PaddingValues {
    /**
     * A getter rather than a stored value, so every call reads the latest insets.value.
     */
    private val all get() = insets.value.padding()

    /**
     * Without sides, only the bare gutter, without Spacing.step4; left and right match in either
     * direction.
     */
    override fun calculateLeftPadding(layoutDirection: LayoutDirection): Dp =
        if (sides) all.calculateLeftPadding(layoutDirection) else insets.value.side

    override fun calculateTopPadding(): Dp = if (sides) all.calculateTopPadding() else 0.dp

    override fun calculateRightPadding(layoutDirection: LayoutDirection): Dp =
        if (sides) all.calculateRightPadding(layoutDirection) else insets.value.side

    /**
     * Without sides, only the bottom extent, without Spacing.step3.
     */
    override fun calculateBottomPadding(): Dp = if (sides) all.calculateBottomPadding() else insets.value.bottom
}
