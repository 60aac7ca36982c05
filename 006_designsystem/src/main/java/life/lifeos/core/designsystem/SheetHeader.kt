package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * Shared sheet title block.
 *
 * Owned structure:
 * - one Title heading marked as a semantics heading.
 * - one optional Label subtitle.
 * - a close target with the caller's content description.
 * - an optional back target with localized content description.
 * - and an optional [step] caption showing the current and total step.
 */
@Composable
fun SheetHeader(
    title: String,
    closeLabel: String,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    step: SheetStep? = null,
    onBack: (() -> Unit)? = null,
    closeTestId: String = "sheet-close",
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The back button appears only when onBack is given, and its description is always the
        // localized common back string.
        if (onBack != null) {
            IconButton(
                icon = IconName.BACK,
                label = text(StringKeys.commonBack),
                testId = "sheet-back",
                onClick = onBack,
            )
        }
        // Weight 1f gives this column all width the buttons leave, so close stays at the trailing
        // edge. The touch-target minimum height with centered spacing lines the text up with the
        // buttons, and the start inset shrinks when the back button already sits in front.
        Column(
            modifier = Modifier
                .weight(1f)
                .heightIn(min = Metrics.touchTarget)
                .padding(
                    start = if (onBack == null) Spacing.step4 else Spacing.step1,
                    top = Spacing.step1,
                    bottom = Spacing.step1,
                ),
            verticalArrangement = Arrangement.spacedBy(
                space = Spacing.section,
                alignment = Alignment.CenterVertically,
            ),
            horizontalAlignment = Alignment.Start,
        ) {
            // Marking the title as a heading lets screen readers jump to it.
            LifeOSText(
                text = title,
                style = TextStyle.Title,
                modifier = Modifier.semantics { heading() },
                color = Palette.ink,
            )
            // The order is fixed: title, then step caption, then subtitle.
            if (step != null) {
                StepCaption(step = step)
            }
            if (subtitle != null) {
                LifeOSText(
                    text = subtitle,
                    style = TextStyle.Label,
                    color = Palette.inkMuted,
                )
            }
        }
        // Close is always rendered and always last in the row.
        IconButton(
            icon = IconName.CLOSE,
            label = closeLabel,
            testId = closeTestId,
            onClick = onClose,
        )
    }
}

/**
 * The shared n-of-m step tally for linear sequences. The copy comes from a
 * string key with "current" and "total" arguments, so it is translated, not assembled.
 */
@Composable
fun StepCaption(step: SheetStep, modifier: Modifier = Modifier) {
    // With current 2 and total 5, both numbers go into the translated string as named arguments.
    LifeOSText(
        text = text(
            StringKeys.nativeCommonStep,
            mapOf("current" to step.current, "total" to step.total),
        ),
        style = TextStyle.Label,
        modifier = modifier.testTag("step-caption"),
        color = Palette.inkMuted,
    )
}
