package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import life.lifeos.core.designsystem.icons.IconName

/**
 * List rows: settings links, menu lists, pickers. One anatomy — leading icon · title
 * (+ optional subtitle) · trailing — built on [ListRow] and the row primitives
 * [stateLayer], [focusRingInside] and [handCursor].
 */

/**
 * The one row tap target: a state layer tinted with [tint], an inside focus ring in the
 * accent colour, a hand cursor while [enabled], and a click (plus optional [onLongClick])
 * with the given [role], tagged with [testId]. Pass no [modifier] click — the row IS the target.
 */
@Composable
fun PressableRow(
    onClick: () -> Unit,
    testId: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    role: Role = Role.Button,
    tint: Color = Palette.ink,
    onLongClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Remembered so the state layer, focus ring and click all share one interaction source across
    // recompositions. A fresh source on each recomposition would drop the pressed, hovered and
    // focused state mid-gesture.
    val interaction = remember { MutableInteractionSource() }
    // The state layer and focus ring already draw feedback from the shared interaction, so the
    // click passes a null indication rather than stacking a second effect on top.
    Box(
        modifier = modifier
            .stateLayer(interaction, tint, tone = StateLayerTone.Row)
            .focusRingInside(interaction, Palette.accent)
            .handCursor(enabled)
            .combinedClickable(
                interactionSource = interaction,
                indication = null,
                enabled = enabled,
                onClickLabel = null,
                role = role,
                onLongClickLabel = null,
                onLongClick = onLongClick,
                onDoubleClick = null,
                onClick = onClick,
            )
            .testTag(testId),
        contentAlignment = Alignment.TopStart,
    ) { content() }
}

/**
 * Menu rows are the [ListRow] anatomy under a menu-facing name: a leading icon, a title
 * (+ optional dim [subtitle]), and a custom [trailing] — [destructive] switches the row to
 * the danger tone.
 */
@Composable
fun MenuRow(
    title: String,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: IconName? = null,
    subtitle: String? = null,
    destructive: Boolean = false,
    enabled: Boolean = true,
    leading: (@Composable () -> Unit)? = null,
    trailing: @Composable RowScope.() -> Unit = {},
) = ListRow(
    title = title,
    testId = testId,
    onClick = onClick,
    modifier = modifier,
    sub = subtitle,
    leading = rowLeading(icon, leading),
    trailing = RowTrailing.Custom(trailing),
    tone = if (destructive) RowTone.Danger else RowTone.Default,
    enabled = enabled,
)

/**
 * Settings links are the [ListRow] anatomy plus a trailing: an external marker when
 * [external] is set, otherwise the [value] followed by a chevron when a value is given,
 * otherwise a bare chevron.
 */
@Composable
fun LinkRow(
    title: String,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: IconName? = null,
    subtitle: String? = null,
    value: String? = null,
    destructive: Boolean = false,
    leading: (@Composable () -> Unit)? = null,
    external: Boolean = false,
) = ListRow(
    title = title,
    testId = testId,
    onClick = onClick,
    modifier = modifier,
    sub = subtitle,
    leading = rowLeading(icon, leading),
    trailing = when {
        // External is checked first: a row with both external set and a value shows only the
        // external marker, and the value is not shown.
        external -> RowTrailing.External
        // Any non-null value counts, including an empty string, which still gets a chevron after
        // it.
        value != null -> RowTrailing.Value(value, chevron = true)
        else -> RowTrailing.Chevron
    },
    tone = if (destructive) RowTone.Danger else RowTone.Default,
)

private fun rowLeading(
    icon: IconName?,
    leading: (@Composable () -> Unit)?,
): RowLeading = when {
    // A custom leading takes precedence, so passing both a leading and an icon silently drops the
    // icon.
    leading != null -> RowLeading.Custom(leading)
    icon != null -> RowLeading.Icon(icon)
    else -> RowLeading.None
}

/** The disclosure convention: the [IconName.CHEVRON_RIGHT] glyph painted ink-faint at the
 *  compact icon size. */
@Composable
fun RowChevron() = LifeOSIcon(
    name = IconName.CHEVRON_RIGHT,
    size = Metrics.iconSizeCompact,
    tint = Palette.inkFaint,
)

/** A row's trailing value: the muted (or, when [RowTrailing.Value.accent], accent) one-line text, followed by a chevron when
 *  [RowTrailing.Value.chevron] is set. */
@Composable
fun RowValue(value: RowTrailing.Value) = Row(
    horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
    verticalAlignment = Alignment.CenterVertically,
) {
    LifeOSText(
        text = value.text,
        style = TextStyle.Body,
        color = if (value.accent) Palette.accent else Palette.inkMuted,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
    if (value.chevron) {
        RowChevron()
    }
}

/**
 * The selected-row check glyph: accent when [checked], transparent otherwise so unchecked
 * rows keep the same alignment.
 */
@Composable
fun RowCheck(checked: Boolean) {
    LifeOSIcon(
        name = IconName.CHECK,
        size = Metrics.iconSizeCompact,
        tint = if (checked) Palette.accent else Color.Transparent,
    )
}

/**
 * Title + optional subtitle — the text block shared by the rows.
 */
@Composable
public fun RowTitles(
    title: String,
    subtitle: String?,
    titleColor: Color,
    modifier: Modifier,
    // The title-to-subtitle gap.
    gap: Dp = Spacing.section,
    // The title's text style.
    style: TextStyle = TextStyle.BodyL,
    // When true the subtitle is rendered through LinkedText; otherwise it is plain text
    // clamped to subtitleLines with an ellipsis.
    subtitleLinks: Boolean = false,
    subtitleLines: Int = Int.MAX_VALUE,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(gap)) {
        LifeOSText(text = title, style = style, color = titleColor)
        // A null subtitle adds no child, and spacedBy only puts the gap between children, so a
        // title-only block has no trailing gap.
        subtitle?.let {
            // The LinkedText path gets no line limit, so subtitleLines only clamps the plain-text
            // subtitle.
            if (subtitleLinks) LinkedText(it, TextStyle.Label, Palette.inkMuted)
            else LifeOSText(
                it,
                TextStyle.Label,
                color = Palette.inkMuted,
                maxLines = subtitleLines,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** A [Palette.line] hairline of [Spacing.hair] height — full-width unless [inset] indents
 *  it from the start. */
@Composable
fun Hairline(modifier: Modifier = Modifier, inset: Dp = 0.dp) =
    Box(
        modifier
            .fillMaxWidth()
            .padding(start = inset)
            .height(Spacing.hair)
            .background(Palette.line)
    )

/** A dim section label between two hairlines. */
@Composable
public fun LabeledDivider(label: String, modifier: Modifier = Modifier) {
    Row(
        modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both hairlines take weight 1, so they split whatever the label and the two step3 gaps
        // leave over. For a 300dp row with a 60dp label, each hairline gets (240 − 2×step3) / 2,
        // which keeps the label centred.
        Hairline(Modifier.weight(1f))
        LifeOSText(label, TextStyle.Label, color = Palette.inkMuted)
        Hairline(Modifier.weight(1f))
    }
}
