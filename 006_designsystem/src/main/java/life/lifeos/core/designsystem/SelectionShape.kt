package life.lifeos.core.designsystem

import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.icons.IconName

/** Row height and spacing of a selectable row, chosen by its leading content and mark. */
internal class SelectionShape(
    val minHeight: Dp,
    val inset: Dp,
    val gap: Dp,
    val textGap: Dp,
) {
    companion object {
        /**
         * The branches are checked in order. An avatar with Radio or Checkbox wins even when an
         * icon is also set. An avatar with Check, or an icon without an avatar, falls through to
         * the last branch.
         */
        fun of(
            avatar: AvatarContent?,
            icon: IconName?,
            mark: SelectionMarkKind,
        ): SelectionShape =
            when {
                // An avatar with a radio or checkbox mark: the tallest row.
                avatar != null && mark != SelectionMarkKind.Check ->
                    SelectionShape(
                        minHeight = Metrics.rowMaxHeight,
                        inset = Spacing.step3,
                        gap = Spacing.step3,
                        textGap = Spacing.step1,
                    )
                // No avatar and no icon: the compact list row.
                avatar == null && icon == null ->
                    SelectionShape(
                        minHeight = DetailMetrics.listRowHeight,
                        inset = Spacing.step3,
                        gap = Spacing.step4,
                        textGap = Spacing.section,
                    )
                else ->
                    SelectionShape(
                        minHeight = DetailMetrics.listRowAvatarHeight,
                        inset = Spacing.step2,
                        gap = Spacing.step3,
                        textGap = Spacing.step1,
                    )
            }
    }
}
