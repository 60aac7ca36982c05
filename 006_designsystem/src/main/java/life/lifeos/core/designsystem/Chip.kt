package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role

import life.lifeos.core.designsystem.icons.IconName

/**
 * Chip: a selectable filter / tag control with on / off state.
 *
 * The checked mark is a check icon; the [ChipLook] decides colours, height and text style.
 *
 * @param title display text.
 * @param selected on / off state.
 * @param testId test tag.
 * @param onClick tap handler.
 * @param modifier layout modifier.
 * @param kind chip kind, default [ChipKind.Plain].
 */
@Composable
fun Chip(
    title: String,
    selected: Boolean,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    kind: ChipKind = ChipKind.Plain,
) {
    // One remembered source is shared: the outer box's selectable emits press and focus, and the
    // capsule's focus ring and state layer read them. So the whole touch target drives visuals
    // drawn only on the capsule, with no ripple, since indication is null.
    val interaction = remember { MutableInteractionSource() }
    val look = ChipLook.of(kind, selected)

    // The outer box keeps the full touch target; contentAlignment centres the visible capsule.
    Box(
        modifier = modifier
            .heightIn(min = Metrics.touchTarget)
            .handCursor()
            .selectable(
                selected = selected,
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = onClick,
            )
            .testTag(testId),
        contentAlignment = Alignment.Center,
    ) {
        // A chip is a capsule: fully-rounded ends. The shape is passed to the background / border /
        // focus ring / state layer so they are all drawn as a capsule.
        val capsule = CircleShape
        // The outline only exists when the look has a border colour.
        val outline = look.border
            ?.let { border -> Modifier.border(Spacing.hair, border, capsule) } ?: Modifier
        // Fill, outline and state layer come before padding, so they span the padded capsule. The
        // state layer follows the fill and outline so it sits over both.
        Row(
            modifier = Modifier
                .heightIn(min = look.height)
                .focusRing(interaction, capsule, color = Palette.accent)
                .background(look.fill, capsule)
                .then(outline)
                .stateLayer(interaction, look.layer, capsule)
                .padding(horizontal = DetailMetrics.chipPaddingX),
            horizontalArrangement = Arrangement.spacedBy(DetailMetrics.chipMarkGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // spacedBy only adds gaps between children, so an unchecked chip has no leading gap.
            if (look.checked) {
                LifeOSIcon(
                    IconName.CHECK,
                    size = Metrics.iconSizeSm,
                    tint = look.ink,
                )
            }

            // A single line keeps long titles from growing the capsule taller.
            LifeOSText(
                text = title,
                style = look.style,
                color = look.ink,
                maxLines = 1,
            )
        }
    }
}
