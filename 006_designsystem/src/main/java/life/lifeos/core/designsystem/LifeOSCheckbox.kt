package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink

import life.lifeos.core.designsystem.icons.IconName

// Focus ring shape: the medium radius, inset by half the outline width.
private val CheckboxRingShape = RoundedCornerShape(Radius.md - DetailMetrics.outline / 2)

/** Checkbox with a plain text label taken from [target]. */
@Composable
fun LifeOSCheckbox(target: CheckboxTarget, state: CheckboxState, modifier: Modifier = Modifier) {
    CheckboxRow(
        binding = CheckboxBinding(target.testId, target.toggle),
        state = state,
        modifier = modifier,
    ) {
        // The top padding matches the linked variant, so both label kinds line up the same way
        // against the box.
        LifeOSText(target.label, style = TextStyle.Body, modifier = Modifier.padding(top = Spacing.section), color = Palette.ink)
    }
}

/** Checkbox whose label mixes plain text with clickable links, built from [target]'s parts. */
@Composable
fun LifeOSCheckbox(target: LinkedCheckboxTarget, state: CheckboxState, modifier: Modifier = Modifier) {
    val label = linkedLabel(target.parts, textLinkStyles())
    CheckboxRow(
        binding = CheckboxBinding(target.testId, target.toggle),
        state = state,
        modifier = modifier,
    ) {
        BasicText(text = label, modifier = Modifier.padding(top = Spacing.section), style = textStyle(TextStyle.Body).copy(color = Palette.ink))
    }
}

/** Joins [parts] into one annotated string; link parts become clickable spans styled with [styles]. */
fun linkedLabel(parts: List<CheckboxLabelPart>, styles: TextLinkStyles): AnnotatedString = buildAnnotatedString {
    parts.forEachIndexed { index, part -> // first part leads unseparated, each after a single space
        if (index > 0) append(' ')
        when (part) {
            is CheckboxLabelPart.Text -> append(part.text)
            is CheckboxLabelPart.Link -> withLink(LinkAnnotation.Clickable(part.tag, styles) { part.open() }) { append(part.text) }
        }
    }
}

/** The checkbox line plus, while its demand is unmet, the demand hint below it. */
@Composable
private fun CheckboxRow(
    binding: CheckboxBinding,
    state: CheckboxState,
    modifier: Modifier,
    label: @Composable () -> Unit,
) {
    // The hint survives only until it has nothing left to fix: once ticked, the demand is met.
    val demand = state.demand.takeUnless { it == null || state.checked }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(Spacing.step1), horizontalAlignment = Alignment.Start) {
        // The filtered demand is passed, not state.demand, so the danger border and the error
        // semantics clear the moment the box is ticked.
        CheckboxLine(binding, state, demand, label)
        // The hint is drawn only while an unchecked box still has a demand.
        if (demand != null) DemandHint(demand, binding.testId)
    }
}

/** One checkbox line: the box and its label. The border turns accent when checked and danger while a demand is pending. */
@Composable
private fun CheckboxLine(
    binding: CheckboxBinding,
    state: CheckboxState,
    demand: CheckboxDemand?,
    label: @Composable () -> Unit,
) {
    // One interaction source is shared by the row's toggleable and the box's focus ring and state
    // layer, so pressing or focusing anywhere on the row lights up the box. It is remembered so it
    // survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    // The whole row is the toggle target; Role.Checkbox so accessibility services treat it as a checkbox.
    val touch = Modifier
        .demandFlash(demand)
        .heightIn(min = Metrics.touchTarget)
        .alpha(if (state.enabled) 1f else Opacity.disabled)
        .handCursor(state.enabled)
        .toggleable(
            value = state.checked,
            interactionSource = interactionSource,
            indication = null, // the state layer on the box gives the visual feedback instead
            enabled = state.enabled,
            role = Role.Checkbox,
            onValueChange = binding.toggle,
        )
    // A pending demand is announced to screen readers as an error.
    val rowModifier = touch
        .semantics { demand?.let { error(it.hint) } }
        .testTag(binding.testId)
    // Top alignment keeps the box level with the first line when the label wraps onto several
    // lines.
    Row(modifier = rowModifier, horizontalArrangement = Arrangement.spacedBy(Spacing.step3), verticalAlignment = Alignment.Top) {
        val boxModifier = Modifier
            .size(Metrics.checkboxSize)
            .focusRing(interactionSource, CheckboxRingShape, Palette.accent)
            .background(
                color = if (state.checked) Palette.accent else Palette.surface,
                shape = RoundedCornerShape(Metrics.checkboxRadius),
            )
            .border(
                width = Metrics.formFieldBorder,
                color = when {
                    // Checked wins over danger. From CheckboxRow the demand is already null once
                    // checked, so this order only matters for other callers.
                    state.checked -> Palette.accent
                    demand != null -> Palette.danger
                    else -> Palette.lineStrong
                },
                shape = RoundedCornerShape(Metrics.checkboxRadius),
            )
            .stateLayer(interactionSource, Palette.ink, RoundedCornerShape(Metrics.checkboxRadius))
        Box(modifier = boxModifier, contentAlignment = Alignment.Center) {
            if (state.checked) {
                // onAccent is used because the icon is drawn on the accent fill of a checked box.
                LifeOSIcon(name = IconName.CHECK, size = Metrics.iconSizeSm, tint = Palette.onAccent)
            }
        }
        // The label sits inside the toggleable row, so tapping the label text toggles the box too.
        label()
    }
}
