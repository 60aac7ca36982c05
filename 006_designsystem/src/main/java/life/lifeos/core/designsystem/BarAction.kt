package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import life.lifeos.core.designsystem.icons.IconName

/**
 * The bar's tappable affordances. Both rest on an [IconButton] tinted
 * [Palette.inkSecondary].
 *
 * - [active] puts a circular [Palette.accentSoft] background behind the button
 *   and reports it as selected to the a11y tree.
 * - A count of 0 draws no badge; a positive count draws a [Badge] at the
 *   top-end corner.
 */
@Composable
fun BarAction(
    icon: IconName,
    label: String,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    active: Boolean = false,
    count: Int = 0,
    enabled: Boolean = true,
) {
    // The Box lets the badge overlay the button's top-end corner instead of being laid out beside
    // it.
    Box(modifier) {
        IconButton(
            icon = icon,
            label = label,
            testId = testId,
            onClick = onClick,
            enabled = enabled,
            tint = Palette.inkSecondary,
            modifier = Modifier
                .then(if (active) Modifier.background(Palette.accentSoft, CircleShape) else Modifier)
                .semantics {
                    // Set even when false, so the a11y tree always reports whether the button is
                    // selected.
                    selected = active
                    // A count is state, not label.
                    if (count > 0) stateDescription = count.toString()
                },
        )
        // A negative count is treated like zero: no badge and no state description, since both
        // checks require a positive count.
        if (count > 0) {
            Badge(
                count = count,
                // The count is already announced by the button's state description.
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = Spacing.hair, y = -Spacing.step1)
                    .clearAndSetSemantics {},
            )
        }
    }
}

@Composable
fun FilterButton(
    count: Int,
    label: String,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The filter is shown as active exactly when at least one filter counts, so zero filters give
    // neither highlight nor badge.
    BarAction(
        icon = IconName.FILTER,
        label = label,
        testId = testId,
        onClick = onClick,
        active = count > 0,
        count = count,
        modifier = modifier,
    )
}
