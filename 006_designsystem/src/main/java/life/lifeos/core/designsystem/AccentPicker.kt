/*
 * Draws one swatch for each accent theme in a wrapping layout and reports taps through onSelect
 * without keeping any selection state of its own, so the highlighted swatch changes only when the
 * caller passes a new selection. Each swatch's colours come from the light or dark base palette
 * with that theme applied. An outer touch-target box handles focus, cursor, selection semantics
 * and the test tag, while an inner circle draws the colour, press layer, border and check mark.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import life.lifeos.core.designsystem.icons.IconName

/**
 * Accent chooser: one circular swatch per [AccentTheme], acting as a radio
 * button, with a check mark on the selected swatch.
 */
@Composable
fun AccentPicker(
    selection: AccentTheme,
    onSelect: (AccentTheme) -> Unit,
    label: (AccentTheme) -> String,
    testId: String,
    modifier: Modifier = Modifier,
) {
    // Reading LocalDarkTheme here makes every swatch recompute its scheme when dark mode flips,
    // because base is a remember key.
    val base = LifeOSColors.of(LocalDarkTheme.current)

    FlowLayout(modifier, 0.dp) {
        // Swatches appear in the enum's declaration order.
        AccentTheme.entries.forEach { theme ->
            // Scheme resolves the picker's own theme, not the outer scheme.
            val scheme = remember(base, theme) { base.accented(theme) }
            val name = label(theme)
            // The focus ring, selectable and state layer all share this source. Indication is
            // null, so stateLayer alone draws the press feedback.
            val interaction = remember { MutableInteractionSource() }
            // Since selection is one enum value, exactly one swatch is ever marked selected.
            val selected = theme == selection

            // The hit area is touch-target sized, while the visible circle is the smaller
            // avatarMd.
            Box(
                modifier = Modifier
                    .size(Metrics.touchTarget)
                    .focusRing(interaction, CircleShape, Palette.ink)
                    .handCursor()
                    .selectable(
                        selected = selected,
                        interactionSource = interaction,
                        indication = null,
                        role = Role.RadioButton,
                        onClick = { onSelect(theme) },
                    )
                    .semantics { contentDescription = name }
                    .testTag("$testId-${theme.rawValue}"),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .size(Metrics.avatarMd)
                        .background(scheme.accent, CircleShape)
                        .stateLayer(interaction, scheme.onAccent, CircleShape)
                        .then(
                            if (selected) {
                                Modifier.border(
                                    DetailMetrics.outline,
                                    Palette.surface,
                                    CircleShape,
                                )
                            } else {
                                // The empty Modifier leaves the chain unchanged for unselected
                                // swatches.
                                Modifier
                            },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    if (selected) {
                        // The check uses the same onAccent colour as the state layer.
                        LifeOSIcon(
                            name = IconName.CHECK,
                            size = DetailMetrics.iconSmall,
                            tint = scheme.onAccent,
                        )
                    }
                }
            }
        }
    }
}
