package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Shared header band: a full-width [BarRow] with the standard gap, optionally raised
 * and with a bottom divider.
 */
@Composable
fun BarFrame(
    modifier: Modifier = Modifier,
    raised: Boolean = false,
    divider: Boolean = false,
    content: @Composable RowScope.() -> Unit,
) {
    BarRow(modifier, BarGround(raised, divider), Spacing.step2, content)
}

/**
 * TopBar — the canonical header band. Built on [BarFrame], it holds an optional
 * navigation slot, an avatar, the title/subtitle with verified and busy marks, a
 * primary action and the trailing [actions]. Optional [divider].
 */
@Composable
fun TopBar(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    navigation: @Composable (() -> Unit)? = null,
    raised: Boolean = false,
    busy: Boolean = false,
    divider: Boolean = false,
    parts: TopBarParts = TopBarParts(),
    actions: @Composable RowScope.() -> Unit = {},
) {
    BarFrame(modifier = modifier, raised = raised, divider = divider) {
        if (navigation != null) {
            navigation()
        }
        // Without a navigation slot the leading content gets its own start inset.
        val inset = if (navigation != null) 0.dp else Spacing.step2
        parts.avatar?.let {
            AvatarStamp(it, Modifier.padding(start = inset), AvatarSize.Md)
        }
        // The avatar already carries the start inset, so the titles then take none. With neither
        // navigation nor an avatar, the titles take Spacing.step2 themselves.
        val titlesInset = if (parts.avatar != null) 0.dp else inset
        BarTitles(
            heading = BarHeading(
                title = title,
                subtitle = subtitle,
                busy = busy,
                verifiedLabel = parts.verifiedLabel,
            ),
            modifier = Modifier
                .weight(1f)
                .padding(start = titlesInset),
        )
        parts.action?.let {
            LifeOSButton(
                title = it.title,
                testId = it.testId,
                onClick = it.onClick,
                size = ButtonSize.Compact,
                icon = it.icon,
            )
        }
        BarActions(actions = actions)
        // A zero-width Spacer still gets one spacedBy gap before it, so the bar ends with one
        // extra gap after the actions whenever a primary action is shown.
        if (parts.action != null) {
            Spacer(Modifier)
        }
    }
}

/** Leading identity: `busy` / `title` / `subtitle` (a heading) plus a verified badge. */
@Composable
private fun BarTitles(
    heading: BarHeading,
    modifier: Modifier,
) {
    // The whole column, subtitle included, is marked as a heading for accessibility navigation.
    Column(
        modifier = modifier.semantics { heading() },
        verticalArrangement = Arrangement.spacedBy(Spacing.section),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        ) {
            if (heading.busy) {
                Spinner(
                    size = SpinnerSize.Md,
                    modifier = Modifier.semantics { progressBarRangeInfo = ProgressBarRangeInfo.Indeterminate },
                )
            }
            // fill = false lets a long title shrink and ellipsize so the verified mark stays
            // visible, without stretching a short title and pushing the mark away.
            LifeOSText(text = heading.title, style = TextStyle.Title, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
            heading.verifiedLabel?.let {
                VerifiedMark(label = it, size = Metrics.iconSizeSm)
            }
        }
        heading.subtitle?.let {
            LifeOSText(
                text = it,
                style = TextStyle.Label,
                color = Palette.inkMuted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Trailing actions slot, composed with the bar's secondary ink provided through
 * [LocalBarActionInk]. Composed as a [RowScope] overload so a caller can use
 * `weight` / `Spacer` among actions.
 */
@Composable
fun RowScope.BarActions(actions: @Composable RowScope.() -> Unit) {
    // LocalBarActionInk holds the secondary ink only inside this slot, so it does not affect the
    // title or the primary action.
    CompositionLocalProvider(LocalBarActionInk provides Palette.inkSecondary) {
        actions()
    }
}

/**
 * The band itself: a full-width header box, filled with the surface or canvas colour
 * when [ground] asks for it, holding a centred row of [content] spaced by [gap] and an
 * optional bottom hairline.
 */
@Composable
fun BarRow(
    modifier: Modifier,
    ground: BarGround,
    gap: Dp,
    content: @Composable RowScope.() -> Unit,
) {
    // An unfilled band adds no background. A filled one uses surface when raised or already on a
    // surface, otherwise canvas.
    val fill = if (!ground.filled) {
        Modifier
    } else {
        Modifier.background(
            if (ground.raised || LocalOnSurface.current) Palette.surface else Palette.canvas
        )
    }
    Box(modifier = modifier.fillMaxWidth().then(fill).headerPart()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Metrics.topBarHeight)
                .padding(horizontal = Spacing.step2),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(gap),
            content = content,
        )
        if (ground.divider) {
            // The hairline overlays the bottom edge of the box, so it adds no height to the band.
            Hairline(Modifier.align(Alignment.BottomStart))
        }
    }
}
