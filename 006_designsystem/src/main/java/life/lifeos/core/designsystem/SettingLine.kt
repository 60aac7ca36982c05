/*
 * Renders one settings line in Compose, built from a label text and a control description, in one
 * of two layouts. An input control becomes a column with a label above a text field. Every other
 * control becomes a single row: an optional danger glyph, the weighted texts, and a trailing
 * control. The whole row carries the pointer and accessibility behaviour that SettingLineAction.of
 * derives from the control. One remembered interaction source feeds the state layer, the focus
 * ring and the gesture modifier, so hover, press and focus feedback follow the same events.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.designsystem.icons.IconName

/**
 * The settings line. Its minimum height is [Metrics.settingLineHeight] for a
 * static line and [Metrics.touchTarget] for a tappable one.
 *
 * Two layout shapes, never mixed in one line: switch / value / choice /
 * danger put the trailing control on the right of one row, and the line
 * itself owns the pointer action. [SettingControl.Input] stacks label →
 * [LifeOSTextField] at the full width. A danger line tints both its label
 * and its leading glyph with `danger`.
 */
@Composable
public fun SettingLine(
    text: SettingLineText,
    control: SettingControl,
    testId: String,
    modifier: Modifier = Modifier,
) {
    // The early return means an input line gets none of the row modifiers or minimum heights
    // below.
    if (control is SettingControl.Input) {
        InputLine(text, control, testId, modifier)
        return
    }
    // The source is remembered so it survives recomposition. lineInteraction hands it to the state
    // layer, the focus ring and the toggle, select or click modifier alike.
    val interaction = remember { MutableInteractionSource() }
    // A null action marks a static line. It gets the shorter settingLineHeight minimum and only
    // merged semantics, with no gesture.
    val action = SettingLineAction.of(control)
    // The same tint colours the label and is also passed to stateLayer as its overlay colour.
    val tint = if (control is SettingControl.Danger) Palette.danger else Palette.ink
    val lineModifier = modifier
        .fillMaxWidth()
        .heightIn(min = if (action == null) Metrics.settingLineHeight else Metrics.touchTarget)
        .then(
            // Static lines still read as one merged node.
            action?.let { Modifier.lineInteraction(it, interaction, tint) }
                ?: Modifier.semantics(mergeDescendants = true) {},
        )
        .testTag(testId)
    Row(
        modifier = lineModifier.padding(vertical = Spacing.step2),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only a danger line draws a leading glyph, and it is placed before the texts.
        if (control is SettingControl.Danger) {
            LifeOSIcon(
                name = control.icon,
                size = Metrics.iconSizeCompact,
                tint = Palette.danger,
            )
        }
        LineTexts(text, tint)
        LineTrailing(control)
    }
}

@Composable
private fun RowScope.LineTexts(
    text: SettingLineText,
    tint: Color,
) {
    // The weight takes all width left over, so the trailing control sits at the right edge at its
    // own size.
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        LifeOSText(text = text.label, style = TextStyle.BodyS, color = tint)
        // The secondary line is drawn only when sub is non-null.
        text.sub?.let {
            LifeOSText(text = it, style = TextStyle.Label, color = Palette.inkSecondary)
        }
    }
}

@Composable
private fun LineTrailing(control: SettingControl) {
    // The switch gets a null handler, so only the row's toggleable modifier changes its state.
    // Danger and Input draw nothing here, and Input never reaches this point because of the early
    // return.
    when (control) {
        is SettingControl.Switch -> LifeOSSwitch(checked = control.on, onCheckedChange = null)
        is SettingControl.Value -> {
            // The value stays on one line and ends in an ellipsis, which keeps the row height
            // stable.
            LifeOSText(
                text = control.value,
                style = TextStyle.BodyS,
                color = Palette.inkSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The chevron appears only when open is non-null.
            if (control.open != null) {
                LifeOSIcon(
                    name = IconName.CHEVRON_RIGHT,
                    size = Metrics.iconSizeSm,
                    tint = Palette.inkMuted,
                )
            }
        }
        is SettingControl.Choice -> if (control.selected) {
            // An unselected choice leaves the trailing slot empty.
            LifeOSIcon(
                name = IconName.CHECK,
                size = Metrics.iconSizeCompact,
                tint = Palette.ink,
            )
        }
        is SettingControl.Danger, is SettingControl.Input -> Unit
    }
}

@Composable
private fun InputLine(
    text: SettingLineText,
    control: SettingControl.Input,
    testId: String,
    modifier: Modifier,
) {
    // The vertical padding here is step1, not the row's step2, and no minimum height applies.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.step1),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        LifeOSText(text = text.label, style = TextStyle.Label, color = Palette.inkMuted)
        LifeOSTextField(
            placeholder = text.sub.orEmpty(),
            text = control.value,
            onTextChange = remember(control) { { value -> control.change?.invoke(value) } },
            testId = testId,
            kind = TextFieldKind.Line,
            secure = control.secret,
            enabled = control.change != null,
        )
    }
}

/** The pointer + a11y behaviour for a tappable settings line. */
@Composable
private fun Modifier.lineInteraction(
    action: SettingLineAction,
    interaction: MutableInteractionSource,
    tint: Color,
): Modifier {
    // stateLayer draws the feedback from the shared interaction, which is why each branch below
    // passes indication = null.
    val m = stateLayer(interaction, tint, tone = StateLayerTone.Row)
        .focusRingInside(interaction, Palette.accent)
        .handCursor()
    // Toggle maps to Role.Switch, Select to Role.RadioButton and Press to Role.Button.
    return when (action) {
        is SettingLineAction.Toggle -> m.toggleable(
            value = action.on,
            role = Role.Switch,
            interactionSource = interaction,
            indication = null,
            onValueChange = action.change,
        )
        is SettingLineAction.Select -> m.selectable(
            selected = action.selected,
            role = Role.RadioButton,
            interactionSource = interaction,
            indication = null,
            onClick = action.select,
        )
        is SettingLineAction.Press -> m.clickable(
            role = Role.Button,
            interactionSource = interaction,
            indication = null,
            onClick = action.perform,
        )
    }
}
