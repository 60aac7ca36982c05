package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp

import life.lifeos.core.designsystem.icons.IconName

// A list row. A [RowTrailing.Switch] turns the whole row into one toggle;
// otherwise [onClick] makes it a pressable row, and with neither it is a
// plain tagged container.
//
// When [reorder] is provided the row is framed for reordering and a drag
// grip takes the place of the leading mark.
@Composable
fun ListRow(
    title: String,
    testId: String,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    sub: String? = null,
    leading: RowLeading = RowLeading.None,
    trailing: RowTrailing = RowTrailing.None,
    tone: RowTone = RowTone.Default,
    enabled: Boolean = true,
    reorder: RowReorder? = null,
    subLinks: Boolean = false,
    subLines: Int = Int.MAX_VALUE,
) {
    val tint = if (tone == RowTone.Danger) Palette.danger else Palette.ink
    // A selected row carries the accentSoft fill.
    val fill = if (tone == RowTone.Selected) Palette.accentSoft else null
    // Disabled rows are dimmed.
    val frame = (reorder?.let { modifier.reorderFrame(it, enabled, fill) } ?: modifier.rowFill(fill))
        .alpha(if (enabled) 1f else Opacity.disabled)
    // Built once and handed to whichever wrapper the when below picks, so all three row kinds
    // share the same layout.
    val row: @Composable () -> Unit = {
        val marks = RowMarks(leading, trailing, tone)
        val gripSlot: (@Composable () -> Unit)? = reorder?.let { handle -> { ReorderGrip(handle, testId, enabled) } }
        ListRowLine(marks, gripSlot) {
            // Uses the same danger-or-ink choice as tint, so the title color matches the press
            // tint.
            RowTitles(
                title,
                sub,
                if (tone == RowTone.Danger) Palette.danger else Palette.ink,
                Modifier.weight(1f),
                subtitleLinks = subLinks,
                subtitleLines = subLines,
            )
        }
    }
    when {
        // A Switch trailing wins over onClick: the whole row toggles and onClick is never called.
        // The switch drives the row's toggle semantics, so the Check selected state is not added
        // here.
        trailing is RowTrailing.Switch -> ToggleFrame(trailing, testId, frame, enabled, row)
        // checkedState lets a Check trailing report the row as selected to accessibility; other
        // trailings leave the modifier as is.
        onClick != null -> PressableRow(onClick, testId, frame.checkedState(trailing), enabled, tint = tint, content = row)
        else -> Box(frame.checkedState(trailing).testTag(testId)) { row() }
    }
}

// One row line: leading mark (or the reorder grip), the texts, then the
// trailing mark, centered vertically.
@Composable
fun ListRowLine(
    marks: RowMarks,
    grip: (@Composable () -> Unit)?,
    texts: @Composable RowScope.() -> Unit,
) {
    // With a grip, the avatar-based minimum height no longer applies, since the grip replaces the
    // leading mark, so listRowHeight is used.
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = if (grip == null) marks.leading.minHeight else DetailMetrics.listRowHeight)
            .padding(horizontal = Spacing.step4, vertical = Spacing.step3),
        horizontalArrangement = Arrangement.spacedBy(marks.leading.gap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (grip != null) {
            grip()
        } else {
            RowLeadingMark(marks.leading, marks.tone)
        }
        texts()
        // Drawn in the RowScope, so a Custom trailing can use weight or align.
        RowTrailingMark(marks.trailing)
    }
}

@Composable
private fun RowLeadingMark(leading: RowLeading, tone: RowTone) {
    when (leading) {
        RowLeading.None -> Unit
        is RowLeading.Icon -> LifeOSIcon(
            leading.icon,
            size = Metrics.iconSize,
            tint = if (tone == RowTone.Danger) Palette.danger else Palette.inkSecondary,
        )
        is RowLeading.Avatar -> AvatarStamp(
            leading.content,
            size = leading.size,
            indicators = AvatarIndicators(online = leading.online, agent = leading.badge),
        )
        is RowLeading.Custom -> leading.content()
    }
}

@Composable
private fun RowScope.RowTrailingMark(trailing: RowTrailing) {
    when (trailing) {
        RowTrailing.None -> Unit
        RowTrailing.Chevron -> RowChevron()
        RowTrailing.External -> LifeOSIcon(IconName.EXTERNAL_LINK, size = Metrics.iconSizeCompact, tint = Palette.inkFaint)
        is RowTrailing.Value -> RowValue(trailing)
        // The row itself is the toggle, so the switch here is display-only.
        is RowTrailing.Switch -> LifeOSSwitch(trailing.checked, onCheckedChange = null)
        is RowTrailing.Check -> RowCheck(trailing.checked)
        is RowTrailing.Button -> LifeOSButton(trailing.title, trailing.testId, trailing.onClick, kind = ButtonKind.Outline, size = ButtonSize.Compact, icon = trailing.icon)
        is RowTrailing.Action -> LifeOSText(trailing.text, TextStyle.LabelL, color = Palette.inkSecondary, maxLines = 1)
        is RowTrailing.IconActions -> RowIconActions(trailing.actions)
        is RowTrailing.Custom -> trailing.content(this)
    }
}

// Wraps the row in a single toggleable surface driven by the switch state.
@Composable
fun ToggleFrame(
    switch: RowTrailing.Switch,
    testId: String,
    modifier: Modifier,
    enabled: Boolean,
    content: @Composable () -> Unit,
) {
    // One remembered interaction source is shared by the state layer, focus ring and toggleable,
    // so all three react to the same press and focus. It survives recomposition.
    val interaction = remember { MutableInteractionSource() }
    // indication is null because stateLayer already draws the press feedback; a second indication
    // would stack on top of it.
    Box(
        modifier = modifier
            .stateLayer(interaction, Palette.ink, tone = StateLayerTone.Row)
            .focusRingInside(interaction, Palette.accent)
            .handCursor(enabled)
            .toggleable(
                value = switch.checked,
                interactionSource = interaction,
                indication = null,
                enabled = enabled,
                role = Role.Switch,
                onValueChange = switch.onCheckedChange,
            )
            .testTag(testId),
    ) { content() }
}

/**
 * A null fill leaves the modifier unchanged, so no background is drawn.
 */
fun Modifier.rowFill(fill: Color?): Modifier = if (fill == null) this else background(fill)

// A check trailing exposes its state as the row's selected semantics.
private fun Modifier.checkedState(trailing: RowTrailing): Modifier =
    if (trailing is RowTrailing.Check) semantics { selected = trailing.checked } else this

// Trailing icon buttons, each with its own icon, label, test id and action.
@Composable
private fun RowIconActions(actions: List<RowIconAction>) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.section),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        actions.forEach { action -> IconButton(action.icon, action.label, action.testId, action.onClick) }
    }
}

/**
 * Xl and any larger size count as large.
 */
private fun RowLeading.isLargeAvatar(): Boolean =
    this is RowLeading.Avatar && size >= AvatarSize.Xl

// A tighter gap beside large avatars.
private val RowLeading.gap: Dp
    get() = if (isLargeAvatar()) Spacing.step3 else Spacing.step4

private val RowLeading.minHeight: Dp
    get() = when {
        // A large avatar sets the row's minimum height to rowMaxHeight so the avatar fits without
        // being clipped.
        isLargeAvatar() -> Metrics.rowMaxHeight
        this is RowLeading.Avatar -> DetailMetrics.listRowAvatarHeight
        else -> DetailMetrics.listRowHeight
    }

// The divider's leading inset, lined up with the start of the row's text.
val RowLeading.dividerInset: Dp
    get() = when (this) {
        is RowLeading.Icon -> Spacing.step4 * 2 + Metrics.iconSize
        is RowLeading.Avatar -> Spacing.step4 + size.dp + gap
        else -> Spacing.step4
    }

/**
 * The divider inset follows the leading mark. For an icon it is the horizontal padding plus the
 * icon width plus the step4 gap, so the hairline starts where the title starts.
 */
@Composable
fun RowDivider(leading: RowLeading = RowLeading.None, modifier: Modifier = Modifier) {
    Hairline(modifier, inset = leading.dividerInset)
}
