package life.lifeos.core.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.testTag

import life.lifeos.core.designsystem.icons.IconName

/**
 * Outlined single-choice field that opens a picker. The label sits above the field, the field
 * shows the value or the placeholder with a leading icon or a chevron, and the hint and error
 * lines sit below it. The click target is an overlay spanning the whole field: a Role.Button
 * whose content description is the choice's spoken summary.
 *
 * [picker] slots the picker alongside the field, inside the same box.
 */
@Composable
fun ChoiceField(
    choice: Choice,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
    picker: @Composable () -> Unit = {},
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Spacing.step2), horizontalAlignment = Alignment.Start) {
        // An empty label adds no line, so no extra spacing gap appears above the field.
        if (choice.label.isNotEmpty()) {
            // Hidden so a screen reader hears only the overlay's summary, not the label as a
            // separate node.
            LifeOSText(
                choice.label,
                TextStyle.LabelXl,
                modifier = Modifier.semantics { hideFromAccessibility() },
                color = Palette.ink,
            )
        }
        Box(contentAlignment = Alignment.TopStart) {
            LifeOSTextField(
                text = choice.value,
                onTextChange = {},
                placeholder = choice.placeholder,
                testId = choice.testId,
                invalid = choice.error != null,
                lines = choice.lines,
                accessories = choice.icon?.let { FieldAccessories().withLeadingIcon(it) }
                    ?: FieldAccessories().withChevron(),
                enabled = choice.enabled,
                readOnly = true,
                // The spoken summary lives on the Role.Button overlay, not the read-only
                // field, so the field is only tagged and hidden from accessibility here.
                modifier = Modifier.clearAndSetSemantics {
                    testTag = choice.testId
                    hideFromAccessibility()
                },
            )
            // Drawn after the field, so the overlay sits above it and takes every click; the
            // read-only field never sees input.
            ChoiceTarget(choice, onOpen)
            // Placed last so the picker draws above the overlay and gets its own touches.
            picker()
        }
        choice.hint?.let {
            LifeOSText(
                it,
                TextStyle.CaptionRegular,
                modifier = Modifier.semantics { hideFromAccessibility() }.testTag("${choice.testId}-hint"),
                color = Palette.inkMuted,
            )
        }
        FieldErrorText(choice.error, choice.testId, TextFieldKind.Outlined)
    }
}

// One click target over the whole field.
@Composable
private fun BoxScope.ChoiceTarget(choice: Choice, onOpen: () -> Unit) {
    // matchParentSize takes the box's size without changing it, so the overlay covers the whole
    // field.
    Box(
        Modifier
            .matchParentSize()
            .handCursor(choice.enabled)
            .clickable(enabled = choice.enabled, role = Role.Button, onClick = onOpen)
            .semantics {
                contentDescription = choice.spoken
                // With no value, the placeholder is announced instead, so the state is never read
                // as empty.
                stateDescription = choice.value.ifEmpty { choice.placeholder }
                // The field is hidden from accessibility, so the error state has to be reported on
                // the overlay.
                choice.error?.let { error(it) }
            }
            .testTag("${choice.testId}-open"),
    )
}
