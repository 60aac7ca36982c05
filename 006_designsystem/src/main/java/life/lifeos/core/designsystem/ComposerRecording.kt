package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints

import life.lifeos.core.designsystem.icons.IconName

/**
 * Shared composer shell: a single raised surface in the composer shape, at least
 * [Metrics.composerFieldHeight] tall, laying its children out in a centred row.
 */
@Composable
fun ComposerCapsule(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // heightIn lets multi-line content grow the capsule but never below the field height. Padding
    // follows surface, so it is inset inside the surface.
    Row(
        modifier = modifier
            .heightIn(min = Metrics.composerFieldHeight)
            .surface(SurfaceTone.Raised, ComposerShape)
            .padding(horizontal = Spacing.step4, vertical = Spacing.step2),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/**
 * The fixed-size accent zone of the capsule: a filled accent block, [Metrics.iconButtonSizeSm]
 * wide and [Metrics.composerFieldHeight] tall, holding a single centred icon. It carries no
 * action of its own; see [ComposerAccentButton] for the interactive variant.
 */
@Composable
fun ComposerAccentZone(
    icon: IconName,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .size(Metrics.iconButtonSizeSm, Metrics.composerFieldHeight)
            .background(color = Palette.accent, shape = ComposerActionShape),
        contentAlignment = Alignment.Center,
    ) {
        LifeOSIcon(name = icon, tint = Palette.onAccent)
    }
}

/**
 * The accent zone as a live button: focus ring, state layer, hand cursor and a button-role
 * click that runs [ChatAction.perform], labelled with [ChatAction.label] and tagged with
 * [ChatAction.testId].
 */
@Composable
fun ComposerAccentButton(
    icon: IconName,
    action: ChatAction,
    modifier: Modifier = Modifier,
) {
    // The same source feeds the focus ring, the state layer and clickable. remember keeps it
    // across recompositions, so interaction state is not dropped mid-press.
    val interaction = remember { MutableInteractionSource() }
    // The caller's chain runs before the zone's own size and background, so the ring, the state
    // layer and the click area all match the fixed zone size.
    ComposerAccentZone(
        icon = icon,
        modifier = modifier
            .focusRing(interaction, ComposerActionShape, Palette.accent)
            .stateLayer(interaction, Palette.onAccent, ComposerActionShape)
            .handCursor()
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = action.perform,
            )
            .semantics { contentDescription = action.label }
            .testTag(action.testId),
    )
}

/**
 * The hands-free lock rail: a padlock with a chevron hint, as a single tap target that runs
 * [ChatAction.perform]. It is drawn above its own slot (see [standAbove]) so it takes no height
 * from the layout it sits in.
 */
@Composable
fun VoiceLockRail(
    lock: ChatAction,
    modifier: Modifier = Modifier,
) {
    // One remembered source is shared by the ring, the state layer and clickable, so the press,
    // focus and hover events from clickable drive both visuals. With indication = null, no default
    // ripple is drawn on top.
    val interaction = remember { MutableInteractionSource() }
    // standAbove comes first so every later modifier (width, ring, elevation, border, click area,
    // padding) applies to the lifted content. Padding comes last, so it sits inside the border and
    // the tappable area.
    Column(
        modifier = modifier
            .standAbove()
            .width(Metrics.iconButtonSizeSm)
            .focusRing(interaction, ComposerActionShape, Palette.accent)
            .elevation(Elevation.raised, ComposerActionShape, Palette.surfaceElevated)
            .border(width = Spacing.hair, color = Palette.borderSubtle, shape = ComposerActionShape)
            .stateLayer(interaction, Palette.ink, ComposerActionShape)
            .handCursor()
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = lock.perform,
            )
            .semantics { contentDescription = lock.label }
            .testTag(lock.testId)
            .padding(top = Spacing.step3 + Spacing.hair, bottom = Spacing.n10 + Spacing.hair),
        verticalArrangement = Arrangement.spacedBy(ChatMetrics.bubbleGap),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LifeOSIcon(
            name = IconName.LOCK,
            size = Metrics.iconSizeCompact,
            tint = Palette.inkSecondary,
        )
        LifeOSIcon(
            name = IconName.CHEVRON_UP,
            size = Metrics.iconSizeSm,
            tint = Palette.inkFaint,
        )
    }
}

// Measures the content with unbounded height but reports a zero-height layout, placing the
// content above its slot with a [Spacing.step1] gap.
private fun Modifier.standAbove(): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints.copy(minHeight = 0, maxHeight = Constraints.Infinity))
    // Report the measured width but zero height, so the parent reserves horizontal space and no
    // vertical space for the rail.
    layout(placeable.width, height = 0) {
        // A negative y lifts the content fully above the slot's top edge. For example, content 120
        // px tall with a 4 px gap is placed at y = -124, leaving its bottom edge 4 px above the
        // slot.
        placeable.place(x = 0, y = -placeable.height - Spacing.step1.roundToPx())
    }
}
