package life.lifeos.core.designsystem

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.icons.IconName

/**
 * Rotating the down chevron by this many degrees makes it face up while open.
 */
private const val HALF_TURN = 180f

/**
 * A section label at the editorial margin, marked as a heading. The optional [action] is
 * an inline link on the opposite end, or omitted entirely.
 *
 * The optional [fold] turns the header into the collapsible row it reads like: the whole
 * row is the toggle target, with a hand cursor; the chevron trails the title and turns
 * while the section unfolds, and the semantics node carries collapse-or-expand so
 * assistive technology agrees with the sight.
 */
@Composable
public fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    action: HeaderAction? = null,
    fold: SectionFold? = null,
) {
    SectionHeaderRow(title, modifier, HeaderExtras(action, fold), DetailMetrics.sectionHeaderTop)
}

/**
 * The [SectionHeader] row at a tuneable top inset; the row itself stays the one folding,
 * aligning, action-laden header either way.
 */
@Composable
public fun SectionHeaderRow(
    title: String,
    modifier: Modifier,
    extras: HeaderExtras,
    top: Dp,
) {
    // foldable comes before padding, so the click target spans the insets and the full row width,
    // not just the text.
    Row(
        modifier
            .foldable(extras.fold)
            .fillMaxWidth()
            .padding(
                start = Spacing.step4,
                top = top,
                end = Spacing.step4,
                bottom = Spacing.step2,
            ),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step4),
        verticalAlignment = Alignment.Top,
    ) {
        LifeOSText(
            title,
            style = TextStyle.Section,
            // The title takes the remaining width and is the source of the first text
            // baseline the action aligns against — see the layout note in HeaderActionLink.
            modifier = Modifier
                .weight(1f)
                .alignByBaseline()
                .semantics { heading() },
            color = Palette.inkMuted,
        )
        extras.action?.let { HeaderActionLink(it) }
        // Placed after the action, the chevron always sits at the far end.
        extras.fold?.let { FoldChevron(it.open) }
    }
}

/** Folding rows are the one section header that reads — and is — a button. */
@Composable
private fun Modifier.foldable(fold: SectionFold?): Modifier {
    // With no fold the modifier is returned unchanged, and the header stays a plain heading with
    // no click or role.
    if (fold == null) return this
    val interaction = remember { MutableInteractionSource() }
    // Only a folding header gets the cursor, click and test tag. Its semantics expose collapse
    // while open and expand while closed; either action calls the same onToggle and returns true
    // to report it handled.
    return this
        .handCursor()
        .clickable(
            interactionSource = interaction,
            indication = null,
            role = Role.Button,
            onClick = fold.onToggle,
        )
        .semantics { if (fold.open) collapse { fold.onToggle(); true } else expand { fold.onToggle(); true } }
        .testTag(fold.testId)
}

/** The one fold affordance — it faces up once the section is open. */
@Composable
private fun FoldChevron(open: Boolean) {
    // The turn eases between its two poses.
    val turn by animateFloatAsState(
        targetValue = if (open) HALF_TURN else 0f,
        animationSpec = Motion.ease(),
        label = "section-fold-chevron",
    )
    LifeOSIcon(
        name = IconName.CHEVRON_DOWN,
        modifier = Modifier.rotate(turn),
        size = Metrics.iconSizeSm,
        tint = Palette.inkMuted,
    )
}

/**
 * Takes RowScope so alignByBaseline can put the link on the title's baseline. Unweighted, it is
 * measured before the weighted title, which gets whatever width remains.
 */
@Composable
private fun RowScope.HeaderActionLink(action: HeaderAction) {
    // Held as one value so the focus ring, the state layer and the click share the
    // same interaction source.
    val interaction = remember { MutableInteractionSource() }
    // A single shape keeps the focus ring and state layer outlining the same area.
    val shape = MarkShape
    // `focusRing` then `stateLayer`, both on the mark shape.
    // alignByBaseline on the row keeps the link on the title's text row, not its box.
    Row(
        Modifier
            .alignByBaseline()
            .focusRing(interaction, shape, Palette.accent)
            .stateLayer(interaction, Palette.inkSecondary, shape)
            .handCursor()
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = action.onClick,
            )
            .testTag(action.testId),
        horizontalArrangement = Arrangement.spacedBy(DetailMetrics.headerActionGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no icon the link shows only its label, and no gap is added.
        action.icon?.let {
            LifeOSIcon(
                name = it,
                size = Metrics.iconSizeSm,
                tint = Palette.inkSecondary,
            )
        }
        // One line keeps the link from wrapping and taking height or width from the title.
        LifeOSText(action.title, style = TextStyle.Label, color = Palette.inkSecondary, maxLines = 1)
    }
}
