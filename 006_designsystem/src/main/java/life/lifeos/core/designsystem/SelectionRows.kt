/*
 * Builds selectable rows for Compose lists. SelectionRow wraps a horizontal layout in a
 * PressableRow whose semantics carry the selected state and a radio or checkbox role. Inside, it
 * places an optional avatar or glyph bubble, the titles, an optional outline button and a trailing
 * SelectionMark. SelectionMark clears its own semantics, so the state is announced once, by the
 * row. The radio form crossfades between two looks drawn by radioDot, while the check form keeps a
 * fixed-size box. ToggleRow is a separate path: it delegates to ListRow with a switch and ties
 * enabling to rememberCanWrite.
 */
package life.lifeos.core.designsystem

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.designsystem.icons.IconName

/** A bare control row — a radio card or a check-mark row. */
@Composable
fun SelectionRow(
    title: String,
    selected: Boolean,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    icon: IconName? = null,
    mark: SelectionMarkKind = SelectionMarkKind.Radio,
    avatar: AvatarContent? = null,
    enabled: Boolean = true,
    action: RowTrailing.Button? = null,
) {
    // One lookup, keyed on the leading content and mark kind, supplies the minimum height,
    // vertical inset, spacing and title gap used below.
    val shape = SelectionShape.of(avatar, icon, mark)
    // The selected flag and alpha go on the outer modifier, so the row as a whole reports the
    // state and a disabled row dims everything inside it, including the button and mark.
    PressableRow(
        onClick = onClick,
        testId = testId,
        modifier = modifier
            .semantics { this.selected = selected }
            .alpha(if (enabled) 1f else Opacity.disabled),
        enabled = enabled,
        role = if (mark == SelectionMarkKind.Radio) Role.RadioButton else Role.Checkbox,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = shape.minHeight)
                .padding(horizontal = Spacing.step4, vertical = shape.inset),
            horizontalArrangement = Arrangement.spacedBy(shape.gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When both an avatar and an icon are passed, the avatar wins; with neither, the row
            // begins with the titles.
            when {
                avatar != null -> AvatarStamp(avatar, size = AvatarSize.Xl)
                icon != null -> ChoiceMark(icon)
            }
            // Weight 1 gives the titles all leftover width, which keeps the button and mark pinned
            // to the trailing edge.
            RowTitles(
                title,
                subtitle,
                Palette.ink,
                Modifier.weight(1f),
                shape.textGap,
            )
            action?.let {
                // Passing the row's enabled flag keeps the button from being pressed while the row
                // itself is disabled.
                LifeOSButton(
                    it.title,
                    it.testId,
                    it.onClick,
                    kind = ButtonKind.Outline,
                    size = ButtonSize.Compact,
                    icon = it.icon,
                    enabled = enabled,
                )
            }
            SelectionMark(mark = mark, selected = selected)
        }
    }
}

/** The leading "no flair" mark — a quiet glyph bubble, no coloured avatar or initials. */
@Composable
private fun ChoiceMark(icon: IconName) {
    Box(
        modifier = Modifier
            .size(Metrics.avatarXl)
            .background(Palette.surface, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        LifeOSIcon(icon, size = Metrics.iconSize, tint = Palette.inkSecondary)
    }
}

/**
 * The selection mark of a [SelectionRow]: a crossfading radio dot, or a check. Decorative
 * — the row carries the semantic state.
 */
@Composable
fun SelectionMark(
    mark: SelectionMarkKind,
    selected: Boolean,
    modifier: Modifier = Modifier,
) {
    val size = Metrics.iconSize
    if (mark == SelectionMarkKind.Check) {
        // A reserved-size gutter, drawn whether or not the check shows.
        Box(modifier = modifier.size(size).clearAndSetSemantics { }, contentAlignment = Alignment.Center) {
            if (selected) {
                LifeOSIcon(IconName.CHECK, size = size, tint = Palette.accent)
            }
        }
    } else {
        // Crossfade keyed on selected fades between the empty ring and the filled disc each time
        // the state flips.
        Crossfade(
            targetState = selected,
            animationSpec = Motion.ease(),
            modifier = modifier.size(size).clearAndSetSemantics { },
            label = "selection-mark",
        ) { sel ->
            Box(
                modifier = Modifier.size(size).radioDot(sel),
                contentAlignment = Alignment.Center,
            ) {}
        }
    }
}

/** A settings row with a trailing switch — the toggle. */
@Composable
fun ToggleRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    testId: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    enabled: Boolean = true,
    icon: IconName? = null,
    subtitleLinks: Boolean = false,
    /**
     * True when flipping the toggle makes a change rather than only being remembered on this device:
     * the row is then enabled only when [rememberCanWrite] allows it.
     */
    writes: Boolean = false,
) = ListRow(
    title = title,
    testId = testId,
    onClick = null,
    modifier = modifier,
    sub = subtitle,
    leading = icon?.let { RowLeading.Icon(it) } ?: RowLeading.None,
    trailing = RowTrailing.Switch(checked, onCheckedChange),
    enabled = enabled && rememberCanWrite(writes),
    subLinks = subtitleLinks,
)

/** The radio mark: an accent disc with a centre dot when [selected], else an empty ring. */
@Composable
private fun Modifier.radioDot(selected: Boolean): Modifier {
    // The colours are read here, during composition, and captured by the draw lambda below.
    val accent = Palette.accent
    val dot = Palette.onAccent
    val ring = Palette.lineStrong
    return drawBehind {
        // The smaller side sets the radius, so a 24 by 24 px box gives a radius of 12 px.
        val radius = size.minDimension / 2f
        if (selected) {
            drawCircle(accent, radius)
            // The centre dot is 40 percent of the disc, so a 12 px radius gives a 4.8 px dot.
            drawCircle(dot, radius * 0.4f)
        } else {
            val stroke = Metrics.formFieldBorder.toPx()
            // Insetting by half the stroke keeps the ring inside the bounds: with a 2 px stroke
            // and a 12 px radius, the circle sits at 11 px and the stroke spans 10 to 12 px.
            drawCircle(ring, radius - stroke / 2f, style = Stroke(stroke))
        }
    }
}
